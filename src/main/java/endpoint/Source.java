package endpoint;

/**
 * Where a request comes from.
 */
public class Source {
}
