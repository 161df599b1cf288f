// Stand-in for the drawer view of the navigation controller framework (not served): an androidx DrawerLayout.
package drawerviews;

import android.app.Activity;

import androidx.drawerlayout.widget.DrawerLayout;

public class DrawerState extends DrawerLayout {

    public DrawerState(Activity activity) {
        super(activity);
    }

    /** lockMode is one of DrawerLayout's LOCK_MODE_ values (0 unlocked, 1 locked closed). */
    public void setLockMode(int lockMode, int gravity) {
        setDrawerLockMode(lockMode, gravity);
    }

    /** Closes the side with the drawer's animation. */
    public void dismissDrawer(int gravity) {
        closeDrawer(gravity);
    }
}
