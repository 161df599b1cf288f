/*
 * Checks that parsing a collector response from a JSON stream reads command, until, mat and
 * agentConfig into their fields. It also checks that the parser passes over an unknown field whose
 * value nests objects and arrays.
 */
package app.payload;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectorResponseTest {

    @Test
    public void readsTheKnownFieldsAndSkipsTheRest() {
        // The unknown field comes first, so the parser has to skip its whole nested value before
        // it can reach the known fields.
        JsonStreamReader reader = new JsonStreamReader(new StringReader("{\"unknown\":{\"a\":[1,{\"b\":2}]},\"command\":\"pause\","
                + "\"until\":1700000000000,\"mat\":\"token-1\",\"agentConfig\":{\"interval\":\"60\"}}"));

        CollectorResponse response = CollectorResponse.parse(reader);
        assertEquals("pause", response.command);
        assertEquals(Long.valueOf(1700000000000L), response.commandUntil);
        assertEquals("token-1", response.mobileAgentToken);
        assertEquals("60", response.agentConfig.settings.get("interval"));
    }
}
