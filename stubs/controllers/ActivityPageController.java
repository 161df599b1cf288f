// Stand-in for the parent controller of the navigation controller framework (not served) that
// app.sidemenu's SideMenuController extends: a page that shows child pages and keeps their params.
package controllers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;

import callback.Callback2;
import navoptions.NavigationParams;
import viewcontrollers.ControllerConfig;
import viewcontrollers.Page;

public abstract class ActivityPageController<T extends ViewGroup> extends Page<T> {
    /** This controller's own params (the same object as navigationParams). */
    protected NavigationParams currentParams;
    /** The params in force: the own ones with those of the child shown last on top. */
    protected NavigationParams defaultParams;

    public ActivityPageController(Activity activity, NavigationContext context, String id, ControllerConfig config, NavigationParams params) {
        super(activity, params);
        currentParams = navigationParams;
        defaultParams = params.copy();
    }

    public abstract Collection<Page<?>> getChildren();

    public abstract Page<?> getActiveChild();

    /** A child shows with these params. */
    public void addChild(NavigationParams params, Page<?> child) {
        defaultParams = currentParams.copy().mergeWith(params);
    }

    /** The params of a shown child changed. */
    public void updateChild(NavigationParams params, Page<?> child) {
        defaultParams.mergeWith(params);
    }

    /** The params of the current child are in force again. */
    public void restoreParams(NavigationParams currentChildParams) {
        defaultParams = currentParams.copy().mergeWith(currentChildParams);
    }

    @Override
    public void updateParams(NavigationParams params) {
        super.updateParams(params);
        defaultParams.mergeWith(params);
    }

    /** The own params with those of the active child on top. */
    @Override
    public NavigationParams buildParams() {
        Page<?> child = getActiveChild();
        NavigationParams params = currentParams.copy();
        return child == null ? params : params.mergeWith(child.buildParams());
    }

    public Page<?> findChildForView(View target) {
        for (Page<?> child : getChildren()) {
            if (child.getView() == target) {
                return child;
            }
        }
        return null;
    }

    protected void performOnParentController(Callback2<ActivityPageController<?>> action) {
        if (parent instanceof ActivityPageController) {
            action.invoke((ActivityPageController<?>) parent);
        }
    }
}
