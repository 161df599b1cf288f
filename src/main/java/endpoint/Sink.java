package endpoint;

/**
 * The link from a source to a target that a request delivers into.
 */
public class Sink {

    private final Source source;
    private final Target target;

    Sink(Source source, Target target) {
        this.source = source;
        this.target = target;
    }

    /**
     * A new sink over the same source and target as the given one.
     */
    public Sink(Sink sink) {
        this(sink.source, sink.target);
    }
}
