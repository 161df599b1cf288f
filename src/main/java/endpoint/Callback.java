package endpoint;

/**
 * Told about a request by its owner.
 */
public interface Callback {
}
