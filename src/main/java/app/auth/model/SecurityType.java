/*
 * Security modes the app can use; the flag is true only for BIOMETRIC and PIN, and clearSecurity
 * deregisters the device when it is set.
 */
package app.auth.model;

/**
 * Types of security that the app supports
 */
public enum SecurityType {

	NOT_SET_UP(false),
	BIOMETRIC(true),
	PIN(true),
	PASSWORD(false),
	CUSTOMER_ID_AND_PASSWORD(false);

	private final boolean silverFuelEnabled;

	private SecurityType(boolean silverFuelEnabled) {
		this.silverFuelEnabled = silverFuelEnabled;
	}

	public boolean isSilverFuelEnabled() {
		return silverFuelEnabled;
	}
}
