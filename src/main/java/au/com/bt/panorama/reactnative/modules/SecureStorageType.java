/*
 * Enumerates the two secure storage kinds: SILVER_FUEL and SECURE_ENCLAVE.
 */
package au.com.bt.panorama.reactnative.modules;

public enum SecureStorageType {
    SILVER_FUEL, SECURE_ENCLAVE
}
