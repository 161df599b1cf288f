// Stand-in for the tab pager view of the navigation controller framework (not served). The adapter hands out
// the page views without adding them, so this pager holds every page's view itself and keeps every page
// instantiated (the adapter destroys none).
package session;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import app.pager.TabPagerAdapter;
import navoptions.NavigationParams;
import viewcontrollers.Page;

public class AuthState extends ViewPager {

    public AuthState(Context context, List<Page<?>> pages, TabPagerAdapter adapter) {
        super(context);
        for (Page<?> page : pages) {
            addView(page.getView());
        }
        setOffscreenPageLimit(Math.max(1, pages.size()));
        setAdapter(adapter);
        addOnPageChangeListener(adapter);
    }

    /** The pager may take a touch over a view (to swipe) unless that view scrolls sideways itself. */
    public boolean canHandleTouch(View view) {
        return !view.canScrollHorizontally(1) && !view.canScrollHorizontally(-1);
    }

    /** New params may rename the tabs: the adapter reports a change, so tab strips read the titles again. */
    public void updateParams(NavigationParams params) {
        PagerAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
