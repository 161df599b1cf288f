package au.com.bt.panorama.reactnative.modules;

import logging.Logger;
import preferences.PreferenceKey;

/**
 * Contains the Keys used by the passcode service for its preferences.
 *
 * The following columns are attached to each key:
 *   Store - The unique id for the store that the value is contained in
 *   Key Name - The name given to the key when accessing the value
 */
public enum PasscodeServiceKeys implements PreferenceKey {
    /**
     * Both keys live in the secure store and carry no default value.
     */
    INVALID_PIN_ATTEMPTS_KEY(SecureStore.SECURE_DEFAULT, "invalidPinAttempts"),
    UNKNOWN_KEY(SecureStore.SECURE_DEFAULT, "unknown");

    public enum SecureStore {
        /** ID of the default store */
        SECURE_DEFAULT("49B3F4AB2");

        private String store;

        SecureStore(String store) {
            this.store = store;
        }

        public String getStore() {
            return store;
        }
    }

    private String storeName;
    private String keyName;

    /**
     * Takes the raw store id; the SecureStore overload below delegates here.
     */
    PasscodeServiceKeys(String store, String keyName) {
        this.storeName = store;
        this.keyName = keyName;
    }

    PasscodeServiceKeys(SecureStore store, String keyName) {
        this(store.getStore(), keyName);
    }

    /**
     * Retrieves the {@link PasscodeServiceKeys} identifier for the given key identifier.
     * @param key The key identifier
     * @return The associated {@link PasscodeServiceKeys}, otherwise {@link #UNKNOWN_KEY}
     */
    public static PasscodeServiceKeys fromKey(String key) {
        // Matching is exact and case-sensitive, so a new constant needs its own case here. The key
        // must be non-null, since switching on a null String throws NullPointerException.
        switch(key) {
            case "invalidPinAttempts":
                return INVALID_PIN_ATTEMPTS_KEY;
            default:
                // "unknown" has no case of its own, so it also lands here and is logged.
                Logger.e("PasscodeServiceKeys", "No PasscodeServiceKeys found for key [" + key + "]");
                return UNKNOWN_KEY;
        }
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
