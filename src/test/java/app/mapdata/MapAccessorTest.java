/*
 * Checks the map accessor's typed reads with defaults, its conversion of a nested map into a
 * nested Bundle, and that a value of a type it does not carry makes the conversion throw.
 */
package app.mapdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapAccessorTest {

    @Test
    public void readsTypedValuesWithDefaultsAndConvertsToABundle() {
        Map<String, Object> child = new HashMap<>();
        child.put("id", 7L);
        Map<String, Object> values = new HashMap<>();
        values.put("name", "portal");
        values.put("ratio", 2.9);
        values.put("enabled", true);
        values.put("child", child);
        MapAccessor accessor = new MapAccessor(values);

        assertEquals("portal", accessor.getString("name"));
        // The double under ratio is not a string, so the default none comes back; read as an int,
        // the same 2.9 gives 2, so the conversion truncates rather than rounds.
        assertEquals("none", accessor.getString("ratio", "none"));
        assertEquals(2, accessor.getInt("ratio", 0));
        assertEquals(5, accessor.getInt("missing", 5));
        assertTrue(accessor.getBoolean("enabled"));
        // The nested map comes back through getChild, and in the Bundle it becomes a nested Bundle
        // that keeps the Long as a long.
        assertEquals(7L, accessor.getChild("child").get("id"));

        Bundle bundle = accessor.toBundle();
        assertEquals("portal", bundle.getString("name"));
        assertEquals(2.9, bundle.getDouble("ratio"), 0);
        assertTrue(bundle.getBoolean("enabled"));
        assertEquals(7L, bundle.getBundle("child").getLong("id"));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void aValueOfAnotherTypeCannotGoIntoABundle() {
        Map<String, Object> values = new HashMap<>();
        // A float, unlike the double in the other test, is a type that toBundle rejects with
        // UnsupportedOperationException.
        values.put("scale", 1.5f);
        new MapAccessor(values).toBundle();
    }
}
