/*
 * Checked exception for fingerprint failures, built from a cause or a message.
 */
package app.fingerprint.base;

public class FingerprintException extends Exception {
    public FingerprintException(Throwable cause) {
        super(cause);
    }

    public FingerprintException(String message) {
        super(message);
    }
}
