// Stand-in for the maker of the tab pager view of the navigation controller framework (not served).
package session;

import android.content.Context;

import java.util.List;

import app.pager.TabPagerAdapter;
import viewcontrollers.Page;

public class StateFactory {
    private final Context context;
    private final List<Page<?>> pages;

    public StateFactory(Context context, List<Page<?>> pages) {
        this.context = context;
        this.pages = pages;
    }

    public AuthState create() {
        return new AuthState(context, pages, new TabPagerAdapter(pages));
    }
}
