/*
 * Lists supported biometric kinds, each with a description.
 */
package app.auth.model;

public enum BiometricType {
	FINGERPRINT("Fingerprint");

	private String description;

	private BiometricType(String description) {
		this.description = description;
	}
}
