/*
 * Checks that reading a named listener field of a view returns null before any listener is set,
 * and returns the very listener object once one is set.
 */
package app.payload;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewDetailsTest {

    @Test
    public void readsAListenerFromTheViewsListenerInfo() {
        View view = new View(RuntimeEnvironment.getApplication());
        // Before any listener is set, the read gives null rather than failing.
        assertNull(ViewDetails.readViewListenerField(view, "mOnClickListener"));

        View.OnClickListener listener = clicked -> { };
        view.setOnClickListener(listener);
        assertSame(listener, ViewDetails.readViewListenerField(view, "mOnClickListener"));
    }
}
