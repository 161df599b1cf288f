/*
 * Checks that the menu wrapper caches one wrapper per menu item and per sub menu, returning the
 * same object on repeated wraps. It also checks that cached wrappers are dropped by group id, by
 * item id, or all at once. The items are made in a real appcompat MenuBuilder in groups 1, 1, 2
 * and 3, so removing a group can be told apart from removing a single item.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.core.internal.view.SupportSubMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuWrapperTest {

    /** appcompat's sub menu as the support sub menu that it fully implements but does not declare */
    private static final class SupportSubMenuBuilder extends SubMenuBuilder implements SupportSubMenu {
        /**
         * Passes the context, the parent menu and the item that opens this sub menu straight to
         * appcompat's sub menu builder.
         */
        SupportSubMenuBuilder(Context context, MenuBuilder parentMenu, MenuItemImpl item) {
            super(context, parentMenu, item);
        }
    }

    @Test
    public void keepsOneWrapperPerItemUntilItsGroupOrIdIsRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        // An empty anonymous subclass adds no behaviour, so every result below comes from the
        // wrapper itself.
        MenuWrapper wrapper = new MenuWrapper(context) {
        };
        MenuBuilder menu = new MenuBuilder(context);
        MenuItem first = menu.add(1, 10, 0, "first");
        MenuItem second = menu.add(1, 11, 0, "second");
        MenuItem third = menu.add(2, 12, 0, "third");
        // The sub menu hangs off item 13 in group 3, which none of the removals below touch before
        // clearMenus.
        SubMenu subMenu = new SupportSubMenuBuilder(context, menu, (MenuItemImpl) menu.add(3, 13, 0, "sub"));

        MenuItem wrappedFirst = wrapper.wrapMenuItem(first);
        MenuItem wrappedSecond = wrapper.wrapMenuItem(second);
        MenuItem wrappedThird = wrapper.wrapMenuItem(third);
        SubMenu wrappedSubMenu = wrapper.wrapSubMenu(subMenu);
        assertSame(wrappedFirst, wrapper.wrapMenuItem(first));
        assertNotSame(first, wrappedFirst);
        assertEquals("first", wrappedFirst.getTitle().toString());
        assertSame(wrappedSubMenu, wrapper.wrapSubMenu(subMenu));
        assertNotSame(subMenu, wrappedSubMenu);
        // Adding through the wrapped sub menu shows up in the underlying sub menu, so the wrapper
        // forwards rather than copies.
        wrappedSubMenu.add("inside");
        assertEquals(1, subMenu.size());

        // Removing group 1 drops the cached wrappers of items 10 and 11 only; the group 2 item
        // keeps its wrapper until its id 12 is removed.
        wrapper.removeGroup(1);
        assertNotSame(wrappedFirst, wrapper.wrapMenuItem(first));
        assertNotSame(wrappedSecond, wrapper.wrapMenuItem(second));
        assertSame(wrappedThird, wrapper.wrapMenuItem(third));
        wrapper.removeItem(12);
        assertNotSame(wrappedThird, wrapper.wrapMenuItem(third));
        // clearMenus empties the sub menu cache as well, so the next wrap makes a new wrapper.
        wrapper.clearMenus();
        assertNotSame(wrappedSubMenu, wrapper.wrapSubMenu(subMenu));
    }
}
