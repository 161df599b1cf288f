/*
 * Wraps support-library menu items and submenus into platform MenuItem and SubMenu objects,
 * caching one wrapper per source object so repeated wraps return the same instance. Both caches
 * are created lazily on the first wrap that needs them. Objects that are not support types pass
 * through unchanged. clearMenus, removeGroup and removeItem drop cache entries, so a later wrap of
 * the same object builds a fresh wrapper.
 */
package app.menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;

abstract class MenuWrapper {

    final Context context;

    private SimpleArrayMap<SupportMenuItem, MenuItem> menuItems;
    private SimpleArrayMap<SupportSubMenu, SubMenu> subMenus;

    MenuWrapper(Context context) {
        this.context = context;
    }

    final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof SupportMenuItem) {
            SupportMenuItem supportMenuItem = (SupportMenuItem) menuItem;
            if (menuItems == null) {
                menuItems = new SimpleArrayMap<>();
            }
            MenuItem menuWrapper = menuItems.get(supportMenuItem);
            if (menuWrapper == null) {
                menuWrapper = new MenuItemWrapperICS(context, supportMenuItem);
                menuItems.put(supportMenuItem, menuWrapper);
            }
            return menuWrapper;
        }
        return menuItem;
    }

    final SubMenu wrapSubMenu(SubMenu subMenu) {
        if (subMenu instanceof SupportSubMenu) {
            SupportSubMenu supportSubMenu = (SupportSubMenu) subMenu;
            if (subMenus == null) {
                subMenus = new SimpleArrayMap<>();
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

        // Removing an entry shifts later keys down by one, so i is decremented to revisit the same
        // slot. For example, if entries 0 and 1 are both in the group, removing 0 moves the old
        // entry 1 to slot 0, and i goes to -1 and then back to 0.
        for (int i = 0; i < menuItems.size(); i++) {
            MenuItem menuItem = menuItems.keyAt(i);
            if (menuItem.getGroupId() == groupId) {
                menuItems.removeAt(i);
                i--;
            }
        }
    }

    final void removeItem(int id) {
        if (menuItems == null) {
            return;
        }

        // Stops at the first match, so only one cached item is dropped even when several share the
        // id.
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.keyAt(i).getItemId() == id) {
                menuItems.removeAt(i);
                break;
            }
        }
    }
}
