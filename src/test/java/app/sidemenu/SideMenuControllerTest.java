/*
 * Drives the side menu controller in a Robolectric activity and checks that options on the centre
 * page set the left width and lock the right side. It checks that updates open and unlock sides
 * and that the pages are told when they appear and disappear. Back is expected to close an open
 * side before it reaches the centre page. A second test checks that a lock set through a child
 * update survives a later addChild. Drawer slides only advance as frames are drawn, so settle runs
 * after each change.
 */
package app.sidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.reactnativenavigation.react.CommandListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import drawerviews.DrawerState;
import controllers.NavigationContext;
import navoptions.NavigationParams;
import values.BooleanValue;
import values.Value;
import viewcontrollers.ControllerConfig;
import viewcontrollers.Page;

@RunWith(RobolectricTestRunner.class)
public class SideMenuControllerTest {

    /**
     * A page that records appear, disappear and back calls, and consumes every back press.
     */
    private static class RecordingPage extends Page<FrameLayout> {
        final List<String> events = new ArrayList<>();

        RecordingPage(Activity activity) {
            super(activity, new NavigationParams());
        }

        @Override
        protected FrameLayout createView() {
            return new FrameLayout(getActivity());
        }

        @Override
        public void onViewWillAppear() {
            events.add("willAppear");
        }

        @Override
        public void onViewAppeared() {
            events.add("appeared");
        }

        @Override
        public void onViewDisappear() {
            events.add("disappeared");
        }

        @Override
        public boolean handleBackPress(CommandListener listener) {
            events.add("back");
            // Returning true marks the back press handled, which the second back press in the
            // first test relies on.
            return true;
        }
    }

    /** Robolectric draws no frames by itself; the drawer's slide moves on as frames are drawn. */
    private static void settle(View root) {
        shadowOf(Looper.getMainLooper()).idle();
        // The bitmap is the size of the root so each frame can be drawn; createBitmap throws on a
        // zero size, so the root must already be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty frames of 16 ms each advance the clock by 960 ms, enough for the drawer slides in
        // these tests to finish.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    @Test
    public void sideMenuAppliesOptionsFollowsTheDrawerAndClosesASideOnBack() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SideMenuController menu = new SideMenuController(activity, new NavigationContext(), "menu", new NavigationParams(), new SideMenuHelper(), new ControllerConfig());
        RecordingPage center = new RecordingPage(activity);
        RecordingPage left = new RecordingPage(activity);
        RecordingPage right = new RecordingPage(activity);
        activity.setContentView(menu.getView());
        menu.setCenterChild(center);
        menu.setLeftChild(left);
        menu.setRightChild(right);
        // The centre shows with a left width of 200 dp and the right side disabled.
        center.navigationParams.sideMenu.left.width = new Value<>(200f);
        center.navigationParams.sideMenu.right.enabled = new BooleanValue(false);
        menu.addChild(center.buildParams(), center);
        settle(menu.getView());
        // The drawer is the menu view's first child.
        DrawerState drawer = (DrawerState) menu.getView().getChildAt(0);
        // The width is given in dp, so the expected pixel width is 200 times the display density,
        // truncated to an int.
        assertEquals((int) (200 * Resources.getSystem().getDisplayMetrics().density), left.getView().getWidth());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.RIGHT));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));

        NavigationParams update = new NavigationParams();
        update.sideMenu.right.enabled = new BooleanValue(true);
        update.sideMenu.left.open = new BooleanValue(true);
        // This single update both enables the right side and opens the left one.
        menu.updateParams(update);
        settle(menu.getView());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.RIGHT));
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(Arrays.asList("willAppear", "appeared"), left.events);
        // The open state is also written back into the left page's own params.
        assertTrue(left.navigationParams.sideMenu.left.open.isTrue());

        // Back closes the open side and is consumed; the centre does not see it.
        assertTrue(menu.handleBackPress(null));
        settle(menu.getView());
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(Arrays.asList("willAppear", "appeared", "disappeared"), left.events);
        assertTrue(left.navigationParams.sideMenu.left.open.isFalse());
        assertEquals(Collections.emptyList(), center.events);

        // With both sides closed, back goes to the centre page.
        assertTrue(menu.handleBackPress(null));
        assertEquals(Collections.singletonList("back"), center.events);

        // The right side opens and closes on request without animation: from 0 straight to 1 and back.
        menu.updateParams(openRight(true));
        settle(menu.getView());
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        menu.updateParams(openRight(false));
        settle(menu.getView());
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        assertEquals(Arrays.asList("willAppear", "appeared", "disappeared"), right.events);
    }

    @Test
    public void aSideLockedThroughAChildUpdateStaysLockedWhenAChildIsAddedLater() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SideMenuController menu = new SideMenuController(activity, new NavigationContext(), "menu", new NavigationParams(), new SideMenuHelper(), new ControllerConfig());
        RecordingPage center = new RecordingPage(activity);
        menu.setCenterChild(center);
        menu.setLeftChild(new RecordingPage(activity));
        DrawerState drawer = (DrawerState) menu.getView().getChildAt(0);
        NavigationParams lock = new NavigationParams();
        lock.sideMenu.left.enabled = new BooleanValue(false);
        // Locks the left side through an update that comes from the centre child.
        menu.updateChild(lock, center);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));

        // Adding the centre child again with empty params must leave the left side locked rather
        // than unlock it.
        menu.addChild(new NavigationParams(), center);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
    }

    /**
     * Builds params that open or close the right side with animation turned off.
     */
    private static NavigationParams openRight(boolean open) {
        NavigationParams params = new NavigationParams();
        params.sideMenu.right.open = new BooleanValue(open);
        params.sideMenu.right.animate = new BooleanValue(false);
        return params;
    }
}
