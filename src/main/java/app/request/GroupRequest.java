/*
 * Outcome with a false success flag, labelled with identityName, holding two ids and a new Sink
 * constructed from the one passed in.
 */
package app.request;

public class GroupRequest extends Outcome {

    private endpoint.Sink sink;
    private int primaryId;
    private int secondaryId;

    public GroupRequest(int primaryId, int secondaryId, endpoint.Sink sink, String identityName) {
        super(false, identityName);
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        this.sink = new endpoint.Sink(sink);
    }

    public endpoint.Sink getSink() {
        return sink;
    }

    public int getPrimaryId() {
        return primaryId;
    }

    public int getSecondaryId() {
        return secondaryId;
    }
}
