/*
 * Security setups a user can have; NOT_SET_UP means none yet.
 */
package app.biometric;

public enum SecurityType {
    NOT_SET_UP,
    BIOMETRIC,
    PIN,
    PASSWORD,
    CUSTOMER_ID_AND_PASSWORD,
}
