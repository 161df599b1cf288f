/*
 * Checks how the request classes come by their sink. Two copy the sink they are passed, the
 * extended request keeps it as given, and the session request builds one from its source and
 * target. It also checks that an extended request with a null target throws.
 */
package app.request;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import endpoint.Callback;
import endpoint.Sink;
import endpoint.SinkFactory;
import endpoint.Source;
import endpoint.Target;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    private final Source source = new Source();
    private final Target target = new Target();
    private final Callback callback = new Callback() {
    };

    @Test
    public void requestsCopyTheSinkTheyAreGivenOrBuildOneFromTheirEnds() {
        Sink sink = SinkFactory.create(source, target);

        // The sink returned is not the same object, so these two constructors copy the sink they
        // are given.
        assertNotSame(sink, new SimpleRequest(1, 2, sink).getSink());
        assertNotSame(sink, new GroupRequest(1, 2, sink, "group").getSink());
        assertSame(sink, new ExtendedRequest(1, 2, source, target, callback, callback, sink).getSink());
        SessionRequest session = new SessionRequest(1, 2, source, target, callback, "session");
        assertNotNull(session.getSink());
        assertSame(target, session.getTarget());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aRequestWithoutATargetFailsValidation() {
        // The null target is the only missing part, so the IllegalArgumentException comes from
        // that check.
        new ExtendedRequest(1, 2, source, null, callback, callback, SinkFactory.create(source, target));
    }
}
