// Stand-in for the page (the controller of one view) of the navigation controller framework (not served)
// that app.pager and app.sidemenu build on; also serves the callers that name it paging.Page.
package viewcontrollers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.reactnativenavigation.react.CommandListener;

import callback.Callback2;
import navoptions.NavigationParams;
import paging.PageTouchListener;
import values.TextValue;

public abstract class Page<T extends View> {
    private final Activity activity;
    private T view;
    private boolean destroyed;
    /** This page's own params. */
    public NavigationParams navigationParams;
    protected Page<?> parent;
    /** Asked by a page whose view takes touches whether the surrounding view should take them instead. */
    protected PageTouchListener touchListener;

    protected Page(Activity activity, NavigationParams params) {
        this.activity = activity;
        this.navigationParams = params;
    }

    protected abstract T createView();

    public Activity getActivity() {
        return activity;
    }

    /** The view is made on first use. */
    public T getView() {
        if (view == null) {
            view = createView();
        }
        return view;
    }

    /** Runs the action on the view if it has been made. */
    public void performOnView(Callback2<View> action) {
        if (view != null) {
            action.invoke(view);
        }
    }

    public void setParent(Page<?> parent) {
        this.parent = parent;
    }

    public void setTouchListener(PageTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    // Lifecycle hooks; a page of its own kind acts on them.
    public void activate() {
    }

    public void deactivate() {
    }

    public void onTextChanged(String text) {
    }

    public void onViewWillAppear() {
    }

    public void onViewAppeared() {
    }

    public void onViewDisappear() {
    }

    /** A single page has nothing to go back to. */
    public boolean handleBackPress(CommandListener listener) {
        return false;
    }

    public NavigationParams buildParams() {
        return navigationParams.copy();
    }

    public void updateParams(NavigationParams params) {
        navigationParams.mergeWith(params);
    }

    public void setTitle(String title) {
        navigationParams.title.text = new TextValue(title);
    }

    /** The page is done: its view leaves the screen. */
    public void dispose() {
        destroyed = true;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
