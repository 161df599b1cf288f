// Stand-in for the touch listener that the navigation controller framework (not served) gives a page.
package paging;

import android.view.View;

public interface PageTouchListener {
    boolean shouldInterceptTouch(View toInterfereWith);
}
