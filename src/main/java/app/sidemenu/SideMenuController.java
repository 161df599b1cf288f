/*
 * Controls a drawer screen with a center page and optional left and right pages, and listens to
 * its own DrawerLayout. Slide, open and close callbacks become lifecycle calls and open-state
 * params on the matching side page. Lock modes, open state and widths are delegated to
 * SideMenuHelper, which receives its DrawerState in createView, so that must run before anything
 * reaches the helper. The child fields and the last slide offsets per side are state shared by
 * these callbacks.
 */
package app.sidemenu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.reactnativenavigation.react.CommandListener;

import controllers.ActivityPageController;

import java.util.ArrayList;
import java.util.Collection;

import viewcontrollers.ControllerConfig;
import viewcontrollers.Page;

import navoptions.NavigationParams;
import navoptions.SideMenuOptions;

import drawerviews.DrawerState;
import drawerviews.SideMenuView;

import androidx.drawerlayout.widget.DrawerLayout;

import observables.ObservableUtils;

import controllers.NavigationContext;

import values.BooleanValue;

public class SideMenuController extends ActivityPageController<SideMenuView> implements DrawerLayout.DrawerListener {

    /**
     * centerChild is used without a null check in handleBackPress, setTitle and buildParams when a
     * drawer is open, so it must be set before those run.
     */
    private Page<?> leftChild, rightChild, centerChild;
    /**
     * Each starts at 0, meaning closed, and holds the offset from the previous slide callback for
     * that side. animateSideChild needs it to detect edges.
     */
    private float lastLeftOffset = 0;
    private float lastRightOffset = 0;
    private SideMenuHelper sideMenuHelper;

    public SideMenuController(Activity activity, NavigationContext context, String tag, NavigationParams initialParams, SideMenuHelper sideMenuHelper, ControllerConfig controllerConfig) {
        super(activity, context, tag, controllerConfig, initialParams);
        this.sideMenuHelper = sideMenuHelper;
    }

    /**
     * Turns a slide offset change into lifecycle calls. Reaching 1 is checked first, so a jump
     * from 0 straight to 1 fires will-appear and then appeared. Example: 0→0.3 fires will-appear,
     * 0.3→1 fires appeared, and 1→0 fires disappear.
     */
    private void animateSideChild(Page<?> child, float lastOffset, float offset) {
        if (lastOffset < 1 && offset == 1) {
            if (lastOffset == 0) {
                child.onViewWillAppear();
            }
            child.onViewAppeared();
        } else if (lastOffset == 0 && offset > 0) {
            child.onViewWillAppear();
        } else if (lastOffset > 0 && offset == 0) {
            child.onViewDisappear();
        }
    }

    private Page<?> childForView(View drawerView) {
        // Any view that is not the left child's view maps to the right child. This includes every
        // view when leftChild is null.
        return isLeftChild(drawerView) ? leftChild : rightChild;
    }

    /**
     * Builds a fresh params object with only one side's open flag set. For example, (true, false)
     * sets sideMenu.left.open to false and leaves the right side untouched.
     */
    private NavigationParams buildSideParams(boolean left, boolean opened) {
        NavigationParams params = new NavigationParams();
        if (left) {
            params.sideMenu.left.open = new BooleanValue(opened);
        } else {
            params.sideMenu.right.open = new BooleanValue(opened);
        }
        return params;
    }

    private int getViewGravity(View drawerView) {
        // The cast expects drawerView's layout params to be DrawerLayout.LayoutParams.
        return ((DrawerLayout.LayoutParams) drawerView.getLayoutParams()).gravity;
    }

    private boolean isSideOpen(int gravity) {
        // The destroyed check comes first so getView is not consulted after destruction.
        return !isDestroyed() && getView().isDrawerOpen(gravity);
    }

    private boolean isLeftChild(View drawerView) {
        return leftChild != null && drawerView.equals(leftChild.getView());
    }

    @Override
    public void addChild(NavigationParams params, Page<?> child) {
        // The base class records the child first. The helper then applies lock modes, open state
        // and widths from buildParams, and the child is finally attached to the parent controller.
        super.addChild(params, child);
        sideMenuHelper.applyConfig(buildParams());
        performOnParentController(parent -> attachChildToParent(child, parent));
    }

    @Override
    public Collection<Page<?>> getChildren() {
        // Order is center, left, right, and unset children are skipped. The result is empty when
        // no children have been set.
        ArrayList<Page<?>> children = new ArrayList<>();
        if (centerChild != null) children.add(centerChild);
        if (leftChild != null) children.add(leftChild);
        if (rightChild != null) children.add(rightChild);
        return children;
    }

    @Override
    public Page<?> getActiveChild() {
        // Left is checked before right. When destroyed or when both drawers are closed, the center
        // child is returned, even if it is null.
        if (!isDestroyed()) {
            if (getView().isDrawerOpen(Gravity.LEFT)) {
                return leftChild;
            }
            if (getView().isDrawerOpen(Gravity.RIGHT)) {
                return rightChild;
            }
        }
        return centerChild;
    }

    @Override
    public boolean handleBackPress(CommandListener listener) {
        // Short-circuits in order. An open drawer is closed and consumes the back press. Otherwise
        // the center child handles it, and only then the base class.
        return sideMenuHelper.closeSideIfOpen() || centerChild.handleBackPress(listener) || super.handleBackPress(listener);
    }

    @Override
    public void updateChild(NavigationParams params, Page<?> child) {
        super.updateChild(params, child);
        // The helper applies lock modes and open or close requests from the update.
        // bindEnabledState then copies the enabled values into currentParams so the stored params
        // match.
        sideMenuHelper.applyState(params.sideMenu);
        bindEnabledState(currentParams, params.sideMenu);
        performOnParentController(parent -> applyChildParams(params, child, parent));
    }

    @Override
    public void updateParams(NavigationParams params) {
        super.updateParams(params);
        sideMenuHelper.applyState(params.sideMenu);
    }

    @Override
    public void onViewWillAppear() {
        super.onViewWillAppear();
        if (leftChild != null) {
            // Each side view that exists is asked to lay out again when this controller is about
            // to appear.
            leftChild.performOnView(child -> relayoutLeftChild(child));
        }
        if (rightChild != null) {
            rightChild.performOnView(child -> relayoutRightChild(child));
        }
    }

    @Override
    public SideMenuView createView() {
        // The DrawerState goes to the helper before any other step, because every helper method
        // except the child setters uses it.
        DrawerState drawerState = new DrawerState(getActivity());
        sideMenuHelper.setDrawerState(drawerState);
        drawerState.addDrawerListener(this);
        SideMenuView sideMenuView = new SideMenuView(getActivity());
        sideMenuView.setup(drawerState, this);
        return sideMenuView;
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Pushes open = true to the page behind the opened drawer. A view that is not the left
        // child is treated as the right side.
        childForView(drawerView).updateParams(buildSideParams(isLeftChild(drawerView), true));
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        childForView(drawerView).updateParams(buildSideParams(isLeftChild(drawerView), false));
    }

    @Override
    public NavigationParams buildParams() {
        NavigationParams params = super.buildParams();
        // While either drawer is open, the center child's params are merged into the result.
        if (isSideOpen(Gravity.LEFT) || isSideOpen(Gravity.RIGHT))
            params = params.mergeWith(centerChild.buildParams());
        return params;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Gravity comes from the drawer's layout params, and views with any other gravity are
        // ignored. For example, a left slide from 0 to 0.4 fires will-appear on leftChild and
        // stores 0.4 in lastLeftOffset.
        final int gravity = getViewGravity(drawerView);
        if (gravity == Gravity.LEFT) {
            animateSideChild(leftChild, lastLeftOffset, slideOffset);
            lastLeftOffset = slideOffset;
        } else if (gravity == Gravity.RIGHT) {
            animateSideChild(rightChild, lastRightOffset, slideOffset);
            lastRightOffset = slideOffset;
        }
    }

    @Override
    public void setTitle(String title) {
        centerChild.setTitle(title);
    }

    public void setCenterChild(Page<?> child) {
        centerChild = child;
        // Assumes the view already exists, because getView is called right away.
        getView().setCenter(centerChild);
    }

    public void setLeftChild(Page<?> child) {
        leftChild = child;
        // The view gets the child first, then the helper stores it so later width options can
        // reach its view.
        getView().setLeft(leftChild, defaultParams);
        sideMenuHelper.setLeftChild(leftChild);
    }

    public void setRightChild(Page<?> child) {
        rightChild = child;
        getView().setRight(rightChild, defaultParams);
        sideMenuHelper.setRightChild(rightChild);
    }

    @Override
    public void restoreParams(NavigationParams currentChildParams) {
        super.restoreParams(currentChildParams);
        sideMenuHelper.applyVisibility(currentChildParams);
    }

    @Override
    public Page<?> findChildForView(View target) {
        // Returns this controller when the target is its own view. Otherwise the base class
        // searches.
        return getView().isSameView(target) ? this : super.findChildForView(target);
    }

    private void attachChildToParent(Page<?> child, ActivityPageController<?> parent) {
        // The child is attached to the parent with this controller's defaultParams.
        parent.addChild(defaultParams, child);
    }

    private static void applyChildParams(NavigationParams params, Page<?> child, ActivityPageController<?> parent) {
        parent.updateChild(params, child);
    }

    private static void setLeftEnabled(NavigationParams params, Boolean enabled) {
        // Wraps the value so the stored option records an explicit enabled state for the left
        // side.
        params.sideMenu.left.enabled = new BooleanValue(enabled);
    }

    private static void setRightEnabled(NavigationParams params, Boolean enabled) {
        params.sideMenu.right.enabled = new BooleanValue(enabled);
    }

    private static void relayoutLeftChild(View child) {
        child.requestLayout();
    }

    private static void relayoutRightChild(View child) {
        child.requestLayout();
    }

    private void bindEnabledState(NavigationParams base, SideMenuOptions state) {
        // getOrDefault(null) yields null for an unset option. Each value, together with base, is
        // handed to ObservableUtils.perform.
        ObservableUtils.perform(state.left.enabled.getOrDefault(null), enabled -> setLeftEnabled(base, enabled));
        ObservableUtils.perform(state.right.enabled.getOrDefault(null), enabled -> setRightEnabled(base, enabled));
    }
}
