/*
 * Passes only successResult on to BaseRequest.
 */
package app.request;

public class Request extends base.BaseRequest {
    public Request(boolean successResult, FailureResult failureResult) {
        super(successResult);
    }
}
