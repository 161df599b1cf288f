package errors;

/**
 * An error that can be handed to JavaScript: getError() is the message a promise is rejected with.
 */
public interface ReportableError {
    String getError();
}
