/*
 * Reads and writes one preference per call through static methods. On every call it fetches the
 * PreferenceStore2 from the ServiceRegistry and asks it for the SharedPreferences that the key
 * belongs to. The registry therefore has to hold a PreferenceStore2 before the first call;
 * otherwise get returns null and the call throws a NullPointerException. Each write commits
 * synchronously and returns whether the commit succeeded.
 */
package storage;

import android.content.SharedPreferences;

import preferences.PreferenceKey;
import preferences.PreferenceStore2;
import services.ServiceRegistry;

/**
 * Static face over the {@link PreferenceStore2} registered in services.ServiceRegistry: each key is
 * read from and written to the store that its getStoreName() names.
 */
public final class PreferenceStore {

    private PreferenceStore() {
    }

    /**
     * No result is cached, so a store registered or replaced later is picked up on the very next
     * call.
     */
    private static SharedPreferences store(PreferenceKey key) {
        return ServiceRegistry.INSTANCE.get(PreferenceStore2.class).getStore(key);
    }

    public static String getString(PreferenceKey key, String defaultValue) {
        return store(key).getString(key.getName(), defaultValue);
    }

    public static boolean putString(PreferenceKey key, String value) {
        // commit() blocks until the value is written and returns false if the write fails, which
        // is why each put method can report a boolean.
        return store(key).edit().putString(key.getName(), value).commit();
    }

    public static char[] getCharArray(PreferenceKey key, char[] defaultValue) {
        // Reading with a null default is what tells an absent key apart from a stored one. A
        // stored empty string gives an empty array, not defaultValue.
        String value = getString(key, null);
        return value == null ? defaultValue : value.toCharArray();
    }

    public static boolean getBoolean(PreferenceKey key, boolean defaultValue) {
        // SharedPreferences throws ClassCastException if the key holds a value of another type,
        // for example a String where a boolean is expected.
        return store(key).getBoolean(key.getName(), defaultValue);
    }

    public static boolean putBoolean(PreferenceKey key, boolean value) {
        return store(key).edit().putBoolean(key.getName(), value).commit();
    }

    public static int getInt(PreferenceKey key, int defaultValue) {
        return store(key).getInt(key.getName(), defaultValue);
    }

    public static boolean putInt(PreferenceKey key, int value) {
        return store(key).edit().putInt(key.getName(), value).commit();
    }

    public static boolean contains(PreferenceKey key) {
        return store(key).contains(key.getName());
    }

    public static boolean remove(PreferenceKey key) {
        return store(key).edit().remove(key.getName()).commit();
    }
}
