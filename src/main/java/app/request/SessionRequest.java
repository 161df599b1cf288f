/*
 * Outcome with a true success flag, labelled with identityName, holding a source, a target, a
 * sink, two ids and one callback. Both constructors end in the full one, so the Validator always
 * runs on the source and target.
 */
package app.request;

import endpoint.Callback;
import endpoint.Target;
import endpoint.Validator;

public class SessionRequest extends Outcome {

    private endpoint.Source source;
    private Target target;
    private endpoint.Sink sink;
    private int primaryId;
    private int secondaryId;

    private Callback callback;

    public SessionRequest(int primaryId, int secondaryId, endpoint.Source source, Target target, endpoint.Sink sink, Callback callback, String identityName) {
        super(true, identityName);
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        this.source = source;
        this.target = target;
        this.sink = sink;
        this.callback = callback;
        new Validator(source, target).validate();
    }

    public SessionRequest(int primaryId, int secondaryId, endpoint.Source source, Target target, Callback callback, String identityName) {
        // Derives the sink with SinkFactory.create from the source and target. Because arguments
        // are evaluated before delegation, that call runs before the Validator.
        this(primaryId, secondaryId, source, target, endpoint.SinkFactory.create(source, target), callback, identityName);
    }

    public endpoint.Source getSource() {
        return source;
    }

    public Target getTarget() {
        return target;
    }

    public endpoint.Sink getSink() {
        return sink;
    }

    public int getSecondaryId() {
        return secondaryId;
    }

    public int getPrimaryId() {
        return primaryId;
    }

    public Callback getCallback() {
        return callback;
    }
}
