// Stand-in for the root view of a side menu in the navigation controller framework (not served): it holds
// the drawer, with the centre page's view as content and the side pages' views as drawers.
package drawerviews;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import navoptions.NavigationParams;
import navoptions.SideMenuOptions;
import viewcontrollers.Page;

public class SideMenuView extends FrameLayout {
    private DrawerState drawer;
    private Page<?> owner;
    private View center, left, right;

    public SideMenuView(Activity activity) {
        super(activity);
    }

    /** owner is the controller of this view; the pages shown here become its children. */
    public void setup(DrawerState drawer, Page<?> owner) {
        this.drawer = drawer;
        this.owner = owner;
        addView(drawer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isDrawerOpen(int gravity) {
        return drawer.isDrawerOpen(gravity);
    }

    public void setCenter(Page<?> page) {
        // The content goes below the drawers.
        center = show(page, center, 0, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setLeft(Page<?> page, NavigationParams params) {
        left = show(page, left, -1, sideLayout(params.sideMenu.left, Gravity.LEFT));
    }

    public void setRight(Page<?> page, NavigationParams params) {
        right = show(page, right, -1, sideLayout(params.sideMenu.right, Gravity.RIGHT));
    }

    public boolean isSameView(View view) {
        return view == this;
    }

    /** A side is as wide as its width option (dp), or as wide as the drawer lets it be. */
    private DrawerLayout.LayoutParams sideLayout(SideMenuOptions.Side side, int gravity) {
        int width = side.width.hasValue()
                ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, side.width.get(), getResources().getDisplayMetrics())
                : ViewGroup.LayoutParams.MATCH_PARENT;
        return new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, gravity);
    }

    private View show(Page<?> page, View previous, int index, DrawerLayout.LayoutParams layoutParams) {
        if (previous != null) {
            drawer.removeView(previous);
        }
        page.setParent(owner);
        View view = page.getView();
        drawer.addView(view, index, layoutParams);
        return view;
    }
}
