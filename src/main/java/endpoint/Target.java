package endpoint;

/**
 * Where a request goes to.
 */
public class Target {
}
