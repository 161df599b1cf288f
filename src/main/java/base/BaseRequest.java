package base;

/**
 * Holds the success flag that every request is built with.
 */
public class BaseRequest {

    protected final boolean successResult;

    public BaseRequest(boolean successResult) {
        this.successResult = successResult;
    }
}
