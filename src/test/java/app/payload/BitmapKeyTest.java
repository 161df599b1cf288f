/*
 * Checks that bitmap keys with the same layers in the same order find the same map entry even when
 * their last two arguments differ, and that reversing the layers gives a different key.
 */
package app.payload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class BitmapKeyTest {

    @Test
    public void equalKeysFindOneMapEntryAndReorderedLayersDoNot() {
        Map<BitmapKey, String> cache = new HashMap<>();
        cache.put(new BitmapKey(null, new String[]{"base", "badge"}, 10, 10), "composed");
        assertEquals("composed", cache.get(new BitmapKey(null, new String[]{"base", "badge"}, 20, 20)));
        assertNull(cache.get(new BitmapKey(null, new String[]{"badge", "base"}, 10, 10)));
    }
}
