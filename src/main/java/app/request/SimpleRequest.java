/*
 * Request with a false success flag and no failure result, holding two ids and a new Sink
 * constructed from the one passed in.
 */
package app.request;

public class SimpleRequest extends  Request {

    private endpoint.Sink sink;
    private int primaryId;
    private int secondaryId;

    public SimpleRequest(int primaryId, int secondaryId, endpoint.Sink sink) {
        super(false, null);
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
