/*
 * Lets code outside the package build a Sink, whose source-and-target constructor is
 * package-private.
 */
package endpoint;

public final class SinkFactory {

    private SinkFactory() {
    }

    public static Sink create(Source source, Target target) {
        return new Sink(source, target);
    }
}
