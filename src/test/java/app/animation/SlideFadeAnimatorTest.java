/*
 * Checks under Robolectric that SlideFadeAnimator.slideOut moves a view down by the distance from
 * DisplayUtils.getSlideDistance and fades it to alpha 0, and that slideIn brings it back to
 * translation 0 and alpha 1. Calling end() straight after start() jumps each AnimatorSet to its
 * final values, so the test reads the end state without stepping through frames.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.biometric.DisplayUtils;

@RunWith(RobolectricTestRunner.class)
public class SlideFadeAnimatorTest {

    @Test
    public void slidesOutDownWhileFadingAndBackIn() {
        Context context = RuntimeEnvironment.getApplication();
        float distance = DisplayUtils.getSlideDistance(context);
        // A distance of zero would make the translation check below pass even if the view never
        // moved.
        assertTrue(distance > 0);
        SlideFadeAnimator animator = new SlideFadeAnimator(context);
        View view = new View(context);

        AnimatorSet slideOut = animator.slideOut(view);
        // The slide-out set is expected to run for 300 ms.
        assertEquals(300, slideOut.getDuration());
        slideOut.start();
        slideOut.end();
        // A tolerance of 0.01 allows for float rounding in the animated values.
        assertEquals(distance, view.getTranslationY(), 0.01f);
        assertEquals(0f, view.getAlpha(), 0.01f);

        AnimatorSet slideIn = animator.slideIn(view);
        slideIn.start();
        slideIn.end();
        assertEquals(0f, view.getTranslationY(), 0.01f);
        assertEquals(1f, view.getAlpha(), 0.01f);
    }
}
