package app.menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import p.g_2;

/**
 * Caches one wrapper per support menu item and submenu, so wrapping the same object twice returns
 * the same wrapper. The caches are created only on first use.
 */
abstract class MenuWrapper {

    final Context context;

    private g_2<b0.b_2, MenuItem> menuItems;
    private g_2<b0.c_2, SubMenu> subMenus;

    MenuWrapper(Context context) {
        this.context = context;
    }

    /**
     * Items that are not support menu items are returned unwrapped and are not cached.
     */
    final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof b0.b_2) {
            b0.b_2 supportMenuItem = (b0.b_2) menuItem;
            if (menuItems == null) {
                menuItems = new g_2<>();
            }
            MenuItem menuWrapper = menuItems.get(menuItem);
            if (menuWrapper == null) {
                menuWrapper = new MenuItemWrapper(context, supportMenuItem);
                menuItems.put(supportMenuItem, menuWrapper);
            }
            return menuWrapper;
        }
        return menuItem;
    }

    final SubMenu wrapSubMenu(SubMenu subMenu) {
        if (subMenu instanceof b0.c_2) {
            b0.c_2 supportSubMenu = (b0.c_2) subMenu;
            if (subMenus == null) {
                subMenus = new g_2<>();
            }
            SubMenu subMenuWrapper = subMenus.get(supportSubMenu);
            if (subMenuWrapper == null) {
                subMenuWrapper = new SubMenuWrapper(context, supportSubMenu);
                subMenus.put(supportSubMenu, subMenuWrapper);
            }
            return subMenuWrapper;
        }
        return subMenu;
    }

    final void clearMenus() {
        if (menuItems != null) {
            menuItems.clear();
        }
        if (subMenus != null) {
            subMenus.clear();
        }
    }

    final void removeGroup(int groupId) {
        if (menuItems == null) {
            return;
        }

        // After each removal the index steps back, so the same position is read again on the next
        // pass.
        for (int i = 0; i < menuItems.size(); i++) {
            MenuItem menuItem = menuItems.j(i);
            if (menuItem.getGroupId() == groupId) {
                menuItems.l(i);
                i--;
            }
        }
    }

    final void removeItem(int id) {
        if (menuItems == null) {
            return;
        }

        // Stops at the first entry whose id matches, so at most one wrapper is removed.
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.j(i).getItemId() == id) {
                menuItems.l(i);
                break;
            }
        }
    }
}
