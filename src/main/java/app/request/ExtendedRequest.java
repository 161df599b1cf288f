/*
 * Request that carries a source, a target, a sink, two ids and two callbacks, and is built with
 * successResult true and no failure result. The constructor runs the Validator on the source and
 * target before the object is returned.
 */
package app.request;

import endpoint.Callback;
import endpoint.Target;
import endpoint.Validator;

public class ExtendedRequest extends Request {

    private endpoint.Source source;
    private Target target;
    private endpoint.Sink sink;
    private int primaryId;
    private int secondaryId;
    private Callback firstCallback;
    private Callback secondCallback;

    public ExtendedRequest(int primaryId, int secondaryId, endpoint.Source source, Target target, Callback firstCallback, Callback secondCallback, endpoint.Sink sink) {
        // Stores the given sink reference itself, whereas GroupRequest and SimpleRequest store a
        // new Sink built from the one passed in.
        super(true, null);
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        this.source = source;
        this.target = target;
        this.sink = sink;
        this.firstCallback = firstCallback;
        this.secondCallback = secondCallback;
        endpoint.SinkFactory.create(source, target);
        new Validator(source, target).validate();
    }

    public endpoint.Source getSource() {
        return source;
    }

    public Target getTarget() {
        return target;
    }

    public int getPrimaryId() {
        return primaryId;
    }

    public int getSecondaryId() {
        return secondaryId;
    }

    public Callback getFirstCallback() {
        return firstCallback;
    }

    public Callback getSecondCallback() {
        return secondCallback;
    }

    public endpoint.Sink getSink() {
        return sink;
    }
}
