/*
 * Reads values from a React Native ReadableMap and returns a default instead of failing when a key
 * is absent: zero for numbers, an empty string, an empty array, or a reader over an empty map.
 */
package app.biometric;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public class ReadableMapReader {

    private final ReadableMap map;

    public ReadableMapReader(ReadableMap map) {
        this.map = map;
    }

    public ReadableArray getArray(String name) {
        return map.hasKey(name)
                ? map.getArray(name)
                : JavaOnlyArray.of();
    }

    public float getFloat(String name) {
        return getFloatOrDefault(name, 0f);
    }

    /**
     * The value is read with getDouble and narrowed to float. For example, a stored 1.5 comes back
     * as 1.5f.
     */
    public float getFloatOrDefault(String name, float defaultValue) {
        return map.hasKey(name)
                ? (float) map.getDouble(name)
                : defaultValue;
    }

    public int getInt(String name) {
        return getIntOrDefault(name, 0);
    }

    public int getIntOrDefault(String name, int defaultValue) {
        return map.hasKey(name)
                ? map.getInt(name)
                : defaultValue;
    }

    /**
     * Never wraps null for a missing key, so nested reads can be chained, and a missing parent
     * yields defaults all the way down.
     */
    public ReadableMapReader getMap(String name) {
        return new ReadableMapReader(map.hasKey(name)
                ? map.getMap(name)
                : JavaOnlyMap.of());
    }

    public String getString(String name) {
        return getStringOrDefault(name, "");
    }

    public String getStringOrDefault(String name, String defaultValue) {
        return map.hasKey(name) ? map.getString(name)
                : defaultValue;
    }
}
