/*
 * Declares seven bare constants with no fields or behaviour of their own.
 */
package au.com.bt.panorama.reactnative.modules;

/**
 * Contains security-related keys.
 */
public enum SecurityKeys {
    CUSTOMER_ID,
    TOKEN,
    ENCRYPTION_KEY,
    ENCRYPTION_IV,
    ENCRYPTION_SALT,
    PREF_SECURITY_TYPE,
    SSI_ARCHITECTURE;
}
