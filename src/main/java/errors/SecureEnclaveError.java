package errors;

/**
 * Failures of the secure-enclave credential store, reported by their names.
 */
public enum SecureEnclaveError implements ReportableError {
    SE_REGISTRATION_FAILED,
    SE_ERROR_CLIENT_KEYCHAIN_SECRET_MISSING,
    SE_ERROR_CLIENT_KEYCHAIN_SECRET_DECRYPT_FAILED;

    @Override
    public String getError() {
        return name();
    }
}
