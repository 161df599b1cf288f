/*
 * Drives the tabbed page controller inside a host controller and checks three things. The tabs
 * list each page by title, only the selected page is active and receives text changes, and
 * deactivating takes the tab bar out of the host again. Each page records its activate, deactivate
 * and text calls into a list that the assertions compare in order.
 */
package app.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import controller.ActivityPageController;
import controllers.NavigationContext;
import navoptions.NavigationParams;
import session.StateFactory;
import viewcontrollers.ControllerConfig;
import viewcontrollers.Page;

@RunWith(RobolectricTestRunner.class)
public class ScreenPageControllerTest {

    /**
     * A page with a plain frame view that records activate, deactivate and text changes by name.
     */
    private static class RecordingPage extends Page<FrameLayout> {
        final List<String> events = new ArrayList<>();

        RecordingPage(Activity activity, String title) {
            super(activity, new NavigationParams());
            setTitle(title);
        }

        @Override
        protected FrameLayout createView() {
            return new FrameLayout(getActivity());
        }

        @Override
        public void activate() {
            events.add("activate");
        }

        @Override
        public void deactivate() {
            events.add("deactivate");
        }

        @Override
        public void onTextChanged(String text) {
            events.add("text " + text);
        }
    }

    /** The host's controller, whose view shows the tabs of an attached pager above the tab pages. */
    private static class HostController extends ActivityPageController<LinearLayout> {
        /**
         * The single page the host shows; in the test it is the tab controller itself.
         */
        private final Page<?> child;

        HostController(Activity activity, Page<?> child) {
            super(activity, new NavigationContext(), "host", new ControllerConfig(), new NavigationParams());
            this.child = child;
        }

        @Override
        public Collection<? extends Page<?>> getPages() {
            return Collections.singletonList(child);
        }

        @Override
        public Page<?> getCurrentPage() {
            return child;
        }

        /**
         * At first the child's view is the layout's only view; the test expects the tab bar to be
         * inserted at index 0 above it on activation and removed on deactivation.
         */
        @Override
        public LinearLayout createState() {
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(child.getView());
            return layout;
        }
    }

    @Test
    public void tabsShowThePagesAndTheSelectedPageIsTheActiveOne() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecordingPage one = new RecordingPage(activity, "One");
        RecordingPage two = new RecordingPage(activity, "Two");
        List<Page<?>> pages = Arrays.asList(one, two);
        // The pages are given in the order One, Two, which is the order the tabs are expected in.
        ScreenPageController tabsController = new ScreenPageController(activity, new NavigationContext(), "tabs", pages, new StateFactory(activity, pages), new NavigationParams(), new ControllerConfig());
        HostController host = new HostController(activity, tabsController);
        // The host holds the tab controller as its child and is set as its parent, so the link
        // exists in both directions before activation.
        tabsController.setParent(host);
        activity.setContentView(host.getView());

        tabsController.activate();
        // Idling runs queued work from activation before the tab bar is read.
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = (TabLayout) host.getView().getChildAt(0);
        assertEquals(2, tabs.getTabCount());
        assertEquals("One", tabs.getTabAt(0).getText().toString());
        assertEquals("Two", tabs.getTabAt(1).getText().toString());
        // Only the first page is activated, because the first tab starts out selected.
        assertEquals(Collections.singletonList("activate"), one.events);

        // Selecting tab Two deactivates page One and activates page Two, and the following text
        // change then reaches only Two.
        tabs.getTabAt(1).select();
        tabsController.onTextChanged("abc");
        assertEquals(Arrays.asList("activate", "deactivate"), one.events);
        assertEquals(Arrays.asList("activate", "text abc"), two.events);

        tabsController.deactivate();
        assertEquals(Arrays.asList("activate", "text abc", "deactivate"), two.events);
        // After deactivation the host holds only its child view again, and the tab bar has no tabs
        // left.
        assertEquals(1, host.getView().getChildCount());
        assertNull(tabs.getTabAt(0));
    }
}
