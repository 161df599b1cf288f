/*
 * Builds paired slide-and-fade animations that move a view vertically by a context-derived
 * distance while changing its opacity. The distance is read once in the constructor, and each
 * method builds and returns a new, unstarted AnimatorSet that the caller must start. slideOut
 * moves the view from its resting place down by slideDistance while fading it out; slideIn and
 * slideInAgain run the reverse.
 */
package app.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import app.biometric.DisplayUtils;

public class SlideFadeAnimator
{
    /**
     * Interpolators are stateless, so one shared instance per kind serves every animator instance.
     */
    private static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private static final TimeInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

    /**
     * Positive value, applied as TRANSLATION_Y, so it offsets the view downward from its laid-out
     * position.
     */
    private final float slideDistance;

    public SlideFadeAnimator(Context context) {
        slideDistance = DisplayUtils.getSlideDistance(context);
    }

    public AnimatorSet slideOut(View view) {
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(accelerateDecelerateInterpolator);
        // The set-level duration is pushed to both children, so both run the same 300 ms and
        // finish together.
        set.setDuration(300);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0,
                slideDistance);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0);
        set.playTogether(translateY,fadeOut);
        return set;
    }

    /**
     * Starts the view slideDistance below rest at alpha 0 and ends at translation 0, alpha 1.
     */
    public AnimatorSet slideIn(View view) {
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(decelerateInterpolator);
        set.setDuration(300);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, slideDistance,
                0);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);
        translateY.setDuration(300);
        fadeIn.setDuration(300);
        set.playTogether(translateY,fadeIn);
        return set;
    }

    /**
     * Builds the same animation as slideIn, as a new set each call.
     */
    public AnimatorSet slideInAgain(View view) {
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(decelerateInterpolator);
        set.setDuration(300);

        ObjectAnimator translateY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, slideDistance,
                0);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);
        translateY.setDuration(300);
        fadeIn.setDuration(300);
        set.playTogether(translateY,fadeIn);
        return set;
    }
}
