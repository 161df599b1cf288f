package app.biometric;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Utility methods to handle issues related to display metrics
 */
public class DisplayUtils {

    /**
     * Converts dp to pixels for the current display density
     * @return number of pixels
     */
    public static int dpToPx(Context context, int dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density, so 24 dp at 480 dpi gives 72 px. The cast drops any
        // fraction.
        return (int)(dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Distance that app.animation.SlideFadeAnimator slides a view: 50 dp in pixels
     */
    public static float getSlideDistance(Context context) {
        return dpToPx(context, 50);
    }
}
