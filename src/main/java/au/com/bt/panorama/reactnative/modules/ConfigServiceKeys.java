package au.com.bt.panorama.reactnative.modules;

import java.util.UUID;

import logging.Logger;
import preferences.PreferenceKey;

/**
 * Contains the Keys used by the config service for its preferences.
 *
 * The following columns are attached to each key:
 *   Store - The unique id for the store that the value is contained in
 *   Key Name - The name given to the key when accessing the value
 *   Default Value - The default value assigned to the field
 */
public enum ConfigServiceKeys implements PreferenceKey {
    /**
     * Every key lives in the same unsecured store; keys given no default value get null from
     * getDefaultValue.
     */
    ENV_NAME_KEY(ConfigStore.UNSECURE_DEFAULT, "environment", "prod"),
    BASE_URL_KEY(ConfigStore.UNSECURE_DEFAULT, "baseUrl", ConfigService.BASE_URL_DEFAULT),
    MIN_VERSION_KEY(ConfigStore.UNSECURE_DEFAULT, "minVersion"),
    MAJOR_VERSION_KEY(ConfigStore.UNSECURE_DEFAULT, "majorVersion"),
    COOKIE_VERSION_KEY(ConfigStore.UNSECURE_DEFAULT, "gdprCookieVersion"),
    SHOW_WELCOME_SCREEN(ConfigStore.UNSECURE_DEFAULT, "showWelcomeScreen", "true"),
    WHATS_NEW_VERSION(ConfigStore.UNSECURE_DEFAULT, "whatsNewVersion"),
    DEVICE_ID(ConfigStore.UNSECURE_DEFAULT, "deviceId"),
    DEVICE_NAME(ConfigStore.UNSECURE_DEFAULT, "deviceName"),
    /**
     * The UUID is generated once, when the enum class is initialised, so this default stays fixed
     * for the process but differs between launches.
     */
    CSRF_TOKEN(ConfigStore.UNSECURE_DEFAULT, "securityToken", String.valueOf(UUID.randomUUID())),

    UNKNOWN_KEY(ConfigStore.UNSECURE_DEFAULT, "unknown"),
    PANORAMA_PREFERENCES(ConfigStore.UNSECURE_DEFAULT, "panoramaPreferences");

    public enum ConfigStore {
        /** ID of the default store */
        UNSECURE_DEFAULT("WBC_Preferences");

        private String store;

        private ConfigStore(String store) {
            this.store = store;
        }

        public String getStore() {
            return store;
        }
    }

    private final String storeName;
    private final String keyName;
    private final String defaultValue;

    ConfigServiceKeys(ConfigStore store, String keyName) {
        this(store, keyName, null);
    }

    ConfigServiceKeys(ConfigStore store, String keyName, String defaultValue) {
        this.storeName = store.getStore();
        this.keyName = keyName;
        this.defaultValue = defaultValue;
    }

    /**
     * Retrieves the {@link ConfigServiceKeys} identifier for the given key identifier.
     * @param key The key identifier
     * @return The associated {@link ConfigServiceKeys}, otherwise {@link #UNKNOWN_KEY}
     */
    public static ConfigServiceKeys fromKey(String key) {
        // Matching ignores case and returns the first constant in declaration order. A null key
        // matches nothing, because equalsIgnoreCase returns false for null.
        for (ConfigServiceKeys prefKey : values()) {
            if (prefKey.keyName.equalsIgnoreCase(key)) return prefKey;
        }
        // Unmatched keys, null included, are logged and mapped to UNKNOWN_KEY rather than failing.
        Logger.e("ConfigServiceKeys", "No ConfigServiceKeys found for key [" + key + "]");
        return UNKNOWN_KEY;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String getName() {
        return keyName;
    }

    @Override
    public String getStoreName() {
        return storeName;
    }
}
