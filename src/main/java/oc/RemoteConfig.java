package oc;

/** Feature switches: the setting (a system property named by the key) when set, else the default. */
public final class RemoteConfig {

    private RemoteConfig() {
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = System.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
