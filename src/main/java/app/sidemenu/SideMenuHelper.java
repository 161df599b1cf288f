/*
 * Translates SideMenuOptions into DrawerState calls: lock modes per side, opening or closing with
 * optional animation, and widths given in dp. setDrawerState must run before any method except the
 * child setters, because they all use drawerState. applyConfig applies everything when a child is
 * added, applyState handles later updates, and applyVisibility handles restores.
 */
package app.sidemenu;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import viewcontrollers.Page;

import navoptions.NavigationParams;
import navoptions.SideMenuOptions;

import drawerviews.DrawerState;

public class SideMenuHelper {
    private DrawerState drawerState;
    private Page<?> leftChild, rightChild;

    private void updateLeftWidth(SideMenuOptions sideMenu) {
        if (leftChild != null && sideMenu.left.width.hasValue()) {
            // Converts dp to pixels with the system display metrics and truncates to int. For
            // example, 280 dp at density 2.0 becomes 560 px. The view is then asked to lay out
            // again.
            leftChild.getView().getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sideMenu.left.width.get(), Resources.getSystem().getDisplayMetrics());
            leftChild.getView().requestLayout();
        }
    }

    private void updateVisibility(SideMenuOptions sideMenu) {
        // Unset or true unlocks a side, and only an explicit false locks it closed. So an option
        // without an enabled value unlocks that drawer here.
        int leftLockMode = !sideMenu.left.enabled.isTrueOrEmpty() ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED;
        drawerState.setLockMode(leftLockMode, Gravity.LEFT);
        int rightLockMode = !sideMenu.right.enabled.isTrueOrEmpty() ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED;
        drawerState.setLockMode(rightLockMode, Gravity.RIGHT);
    }

    private void updateRightWidth(SideMenuOptions sideMenu) {
        if (rightChild != null && sideMenu.right.width.hasValue()) {
            rightChild.getView().getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sideMenu.right.width.get(), Resources.getSystem().getDisplayMetrics());
            rightChild.getView().requestLayout();
        }
    }

    private void updateOpenState(SideMenuOptions sideMenu) {
        // Unlike updateVisibility, an unset enabled value leaves the current lock mode unchanged.
        // Only explicit true or false change it.
        if (sideMenu.left.enabled.isFalse()) {
            drawerState.setLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        } else if (sideMenu.left.enabled.isTrue()) {
            drawerState.setLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
        }
        if (sideMenu.right.enabled.isFalse()) {
            drawerState.setLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        } else if (sideMenu.right.enabled.isTrue()) {
            drawerState.setLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
        }
    }

    private void updateSideAnimation(SideMenuOptions sideMenu) {
        if (sideMenu.left.open.isTrue()) {
            // animate defaults to true when unset. Example: open = true with no animate value
            // opens the left drawer with animation.
            drawerState.openDrawer(Gravity.LEFT, sideMenu.left.animate.getOrDefault(true));
        } else if (sideMenu.left.open.isFalse()) {
            drawerState.closeDrawer(Gravity.LEFT, sideMenu.left.animate.getOrDefault(true));
        }
        if (sideMenu.right.open.isTrue()) {
            drawerState.openDrawer(Gravity.RIGHT, sideMenu.right.animate.getOrDefault(true));
        } else if (sideMenu.right.open.isFalse()) {
            drawerState.closeDrawer(Gravity.RIGHT, sideMenu.right.animate.getOrDefault(true));
        }
        sideMenu.left.open.consume();
        sideMenu.right.open.consume();
    }

    public void applyConfig(NavigationParams params) {
        // Lock modes are applied before the open or close requests, and widths after them.
        updateVisibility(params.sideMenu);
        updateSideAnimation(params.sideMenu);
        updateLeftWidth(params.sideMenu);
        updateRightWidth(params.sideMenu);
    }

    public void applyVisibility(NavigationParams params) {
        updateVisibility(params.sideMenu);
    }

    public void setLeftChild(Page<?> leftChild) {
        this.leftChild = leftChild;
    }

    public void setRightChild(Page<?> rightChild) {
        this.rightChild = rightChild;
    }

    public void setDrawerState(DrawerState drawerState) {
        this.drawerState = drawerState;
    }

    public boolean closeSideIfOpen() {
        // Left is checked first, and at most one drawer is dismissed per call. The returned true
        // lets the controller treat the back press as handled.
        if (drawerState.isDrawerOpen(Gravity.LEFT)) {
            drawerState.dismissDrawer(Gravity.LEFT);
            return true;
        }
        if (drawerState.isDrawerOpen(Gravity.RIGHT)) {
            drawerState.dismissDrawer(Gravity.RIGHT);
            return true;
        }
        return false;
    }

    public void applyState(SideMenuOptions sideMenu) {
        // Lock modes are updated before open or close requests. Widths are not touched by this
        // path.
        updateOpenState(sideMenu);
        updateSideAnimation(sideMenu);
    }
}
