/*
 * Implements DataAccessor over the Map given to the constructor, reading from that same map on
 * every call, so later changes to the map show through. Each typed getter returns the caller's
 * default when the key is missing or holds another type.
 */
package app.mapdata;

import java.util.Collection;
import java.util.Map;

public class MapAccessor  implements DataAccessor {

    private Map<String, Object> values;

    public MapAccessor(Map<String, Object> values) {
        this.values = values;
    }


    @Override
    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public Collection<String> keys() {
        return values.keySet();
    }

    @Override
    public Map getMapOrDefault(String key, Map defaultValue) {
        Object value = values.get(key);
        if(value instanceof Map) {
            return (Map)value;
        }
        return defaultValue;
    }

    @Override
    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        if(value instanceof Boolean) {
            return (Boolean)value;
        }
        return defaultValue;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        Object value = values.get(key);
        // Any Number is accepted and narrowed through intValue, so 3.9 becomes 3, and a Long
        // outside the int range wraps.
        if(value instanceof Number) {
            return ((Number)value).intValue();
        }
        return defaultValue;
    }

    @Override
    public String getString(String key, String defaultValue) {
        Object value = values.get(key);
        // Only real String values qualify; a number stored under the key yields the default rather
        // than its text.
        if(value instanceof String) {
            return (String)value;
        }
        return defaultValue;
    }
}
