/*
 * Reads loosely typed keyed values through typed getters that fall back to a default when a value
 * is absent or has another type. It also wraps nested maps as child accessors and converts the
 * whole structure into an Android Bundle. Implementations supply the raw lookups, and the default
 * methods build on them.
 */
package app.mapdata;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public interface DataAccessor {

    Object get(String key);

    Collection<String> keys();

    Map getMapOrDefault(String key, Map defaultValue);

    /**
     * Returns null both for a missing key and for a value that is not a Map.
     */
    default Map getMap(String key) {
        return getMapOrDefault(key, null);
    }

    /**
     * Gives a MapAccessor over a nested Map, or null when the value is missing or is not a Map.
     */
    default DataAccessor getChild(String key) {
        Object value = get(key);
        if(value instanceof Map) {
            return new MapAccessor((Map)value);
        }
        return null;
    }

    boolean containsKey(String key);

    boolean getBoolean(String key, boolean defaultValue);

    /**
     * The short getter forms default to false, 0 and null respectively.
     */
    default boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    int getInt(String key, int defaultValue);

    default int getInt(String key) {
        return getInt(key, 0);
    }

    String getString(String key, String defaultValue);

    default String getString(String key) {
        return getString(key, null);
    }

    /**
     * Copies each key according to the runtime type of its value, converting nested Maps
     * recursively into nested Bundles and storing null as a null string. Any other type, for
     * example a Float or an array, throws UnsupportedOperationException, and no partial Bundle is
     * returned.
     */
    default Bundle toBundle() {
        Bundle bundle = new Bundle();
        for (String key : keys()) {
            Object value = get(key);
            if (value == null) {
                bundle.putString(key, null);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof ArrayList) {
                bundle.putParcelableArrayList(key, (ArrayList)value);
            } else if (value instanceof Map) {
                bundle.putBundle(key, new MapAccessor((Map)value).toBundle());
            } else if(value instanceof Bundle) {
                bundle.putBundle(key, (Bundle) value);
            } else {
                throw new UnsupportedOperationException("Could not put a value of " + value.getClass() +" to bundle.");
            }
        }
        return bundle;
    }
}
