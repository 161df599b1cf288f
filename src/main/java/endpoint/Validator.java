package endpoint;

/**
 * Checks that a request has both ends.
 */
public class Validator {

    private final Source source;
    private final Target target;

    public Validator(Source source, Target target) {
        this.source = source;
        this.target = target;
    }

    /**
     * @throws IllegalArgumentException when the source or the target is missing
     */
    public void validate() {
        if (source == null || target == null) {
            throw new IllegalArgumentException("A request needs a source and a target");
        }
    }
}
