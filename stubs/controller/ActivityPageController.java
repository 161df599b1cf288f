// Stand-in for the parent controller of the navigation controller framework (not served) that app.pager's
// ScreenPageController extends: a page that holds pages, tells its observer (the parent controller) which
// page shows, and shows tabs for the pager of an active child.
package controller;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Collection;

import callback.Callback2;
import controllers.NavigationContext;
import navoptions.NavigationParams;
import viewcontrollers.ControllerConfig;
import viewcontrollers.Page;

public abstract class ActivityPageController<T extends ViewGroup> extends Page<T> {
    private final NavigationParams initialParams;
    private TabLayout tabs;
    protected T state;

    public ActivityPageController(Activity activity, NavigationContext context, String id, ControllerConfig config, NavigationParams params) {
        super(activity, params);
        initialParams = params.copy();
    }

    public abstract Collection<? extends Page<?>> getPages();

    public abstract Page<?> getCurrentPage();

    public abstract T createState();

    @Override
    protected T createView() {
        return state = createState();
    }

    /** A page shows: this controller's params are its own with the page's on top. */
    public void showPage(NavigationParams params, Page<?> page) {
        navigationParams = initialParams.copy().mergeWith(params);
    }

    /** The params of the shown page changed. */
    public void navigateToPage(NavigationParams params, Page<?> page) {
        navigationParams.mergeWith(params);
    }

    @Override
    public void updateParams(NavigationParams params) {
        initialParams.mergeWith(params);
        super.updateParams(params);
    }

    @Override
    public void dispose() {
        for (Page<?> page : getPages()) {
            page.dispose();
        }
        super.dispose();
    }

    /** Shows a tab for each page of the pager above this controller's view. */
    public void attachPager(ViewPager pager) {
        if (tabs == null) {
            tabs = new TabLayout(getActivity());
            getView().addView(tabs, 0);
        }
        tabs.setupWithViewPager(pager);
    }

    public void detachPager() {
        if (tabs != null) {
            tabs.setupWithViewPager(null);
            getView().removeView(tabs);
            tabs = null;
        }
    }

    protected void forEachObserver(Callback2<ActivityPageController<?>> action) {
        if (parent instanceof ActivityPageController) {
            action.invoke((ActivityPageController<?>) parent);
        }
    }
}
