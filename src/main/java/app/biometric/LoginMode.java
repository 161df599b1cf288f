/*
 * Maps each stored SecurityType to a login mode; RESTRICTED carries no security type.
 */
package app.biometric;

public enum LoginMode {
    DEFAULT(SecurityType.NOT_SET_UP),
    BIOMETRICS(SecurityType.BIOMETRIC),
    PIN(SecurityType.PIN),
    PASSWORD(SecurityType.PASSWORD),
    RESTRICTED(null);

    private final SecurityType securityType;

    LoginMode(SecurityType securityType) {
        this.securityType = securityType;
    }

    /**
     * RESTRICTED is skipped, so a null input never yields it. NOT_SET_UP, CUSTOMER_ID_AND_PASSWORD
     * and null all end at DEFAULT.
     */
    public static LoginMode fromSecurityType(SecurityType securityType) {
        for (LoginMode mode : values()) {
            if (mode.getSecurityType() == securityType && mode != RESTRICTED) {
                return mode;
            }
        }
        return DEFAULT;
    }

    public SecurityType getSecurityType() {
        return securityType;
    }
}
