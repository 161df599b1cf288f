/*
 * Gives every preference an address made of two parts: a name, which is the key inside a
 * SharedPreferences file, and the name of the store that holds it, which storage.PreferenceStore
 * uses to pick the file. The constants declared on the interface are aliases of the Logon enum
 * members, so PreferenceKey.CUSTOMER_ID and Logon.CUSTOMER_ID are the same object. Two keys with
 * the same name in the same store would read and write one value.
 */
package preferences;

/**
 * A preference: its name, and the id of the store that holds it (implemented by the key enums of
 * the React Native modules, and by {@link Logon} for the sign-in keys below).
 */
public interface PreferenceKey {
    /**
     * Returned as the key inside the store, so it has to be unique within its store.
     */
    String getName();

    String getStoreName();

    /**
     * Interface fields are implicitly public static final, so these aliases cannot be reassigned,
     * and equals() between an alias and its enum member is true.
     */
    PreferenceKey CUSTOMER_ID = Logon.CUSTOMER_ID;
    PreferenceKey OLD_CUSTOMER_ID_SAVED = Logon.OLD_CUSTOMER_ID_SAVED;
    PreferenceKey CUSTOMER_ID_TEMP = Logon.CUSTOMER_ID_TEMP;
    PreferenceKey CUSTOMER_PASSWORD_TEMP = Logon.CUSTOMER_PASSWORD_TEMP;
    PreferenceKey PREF_SECURITY_TYPE = Logon.PREF_SECURITY_TYPE;
    PreferenceKey PREF_BIOMETRIC_TYPE = Logon.PREF_BIOMETRIC_TYPE;
    PreferenceKey SILVER_FUEL_PASSWORD_UUID = Logon.SILVER_FUEL_PASSWORD_UUID;
    PreferenceKey SILVER_FUEL_UNREGISTER_OUTSTANDING = Logon.SILVER_FUEL_UNREGISTER_OUTSTANDING;
    PreferenceKey PASSWORD_ENCRYPTION_SALT = Logon.PASSWORD_ENCRYPTION_SALT;
    PreferenceKey PASSWORD_ENCRYPTION_ITERATIONS = Logon.PASSWORD_ENCRYPTION_ITERATIONS;
    PreferenceKey PASSWORD_ENCRYPTION_IV = Logon.PASSWORD_ENCRYPTION_IV;
    PreferenceKey PASSWORD_ENCRYPTION_AES_LENGTH = Logon.PASSWORD_ENCRYPTION_AES_LENGTH;
    PreferenceKey CUSTOMER_ID_ENCRYPTION_SALT = Logon.CUSTOMER_ID_ENCRYPTION_SALT;
    PreferenceKey CUSTOMER_ID_ENCRYPTION_ITERATIONS = Logon.CUSTOMER_ID_ENCRYPTION_ITERATIONS;
    PreferenceKey CUSTOMER_ID_ENCRYPTION_IV = Logon.CUSTOMER_ID_ENCRYPTION_IV;
    PreferenceKey CUSTOMER_ID_ENCRYPTION_AES_LENGTH = Logon.CUSTOMER_ID_ENCRYPTION_AES_LENGTH;
    PreferenceKey PREF_SIMPLE_LOGIN_SHOWN = Logon.PREF_SIMPLE_LOGIN_SHOWN;
    PreferenceKey PREF_SHOULD_RESET_SIMPLE_LOGIN = Logon.PREF_SHOULD_RESET_SIMPLE_LOGIN;
    PreferenceKey NEW_ENCRYPTION = Logon.NEW_ENCRYPTION;
    PreferenceKey FINGERPRINT_ENCRYPTION = Logon.FINGERPRINT_ENCRYPTION;
    PreferenceKey FINGERPRINT_PASSCODE = Logon.FINGERPRINT_PASSCODE;
    PreferenceKey IS_SILVERFUEL_UPGRADED = Logon.IS_SILVERFUEL_UPGRADED;

    /** The sign-in keys, all in one store. */
    enum Logon implements PreferenceKey {
        CUSTOMER_ID,
        OLD_CUSTOMER_ID_SAVED,
        CUSTOMER_ID_TEMP,
        CUSTOMER_PASSWORD_TEMP,
        PREF_SECURITY_TYPE,
        PREF_BIOMETRIC_TYPE,
        SILVER_FUEL_PASSWORD_UUID,
        SILVER_FUEL_UNREGISTER_OUTSTANDING,
        PASSWORD_ENCRYPTION_SALT,
        PASSWORD_ENCRYPTION_ITERATIONS,
        PASSWORD_ENCRYPTION_IV,
        PASSWORD_ENCRYPTION_AES_LENGTH,
        CUSTOMER_ID_ENCRYPTION_SALT,
        CUSTOMER_ID_ENCRYPTION_ITERATIONS,
        CUSTOMER_ID_ENCRYPTION_IV,
        CUSTOMER_ID_ENCRYPTION_AES_LENGTH,
        PREF_SIMPLE_LOGIN_SHOWN,
        PREF_SHOULD_RESET_SIMPLE_LOGIN,
        NEW_ENCRYPTION,
        FINGERPRINT_ENCRYPTION,
        FINGERPRINT_PASSCODE,
        IS_SILVERFUEL_UPGRADED;

        @Override
        public String getName() {
            // The constant's own identifier is the stored key, for example "CUSTOMER_ID". Renaming
            // a constant therefore makes it read a different key, and values already saved under
            // the old name are no longer found.
            return name();
        }

        @Override
        public String getStoreName() {
            // Every Logon key shares this one store, so each name must differ from the others in
            // the enum. The enum's names do differ.
            return "LogonPreferences";
        }
    }
}
