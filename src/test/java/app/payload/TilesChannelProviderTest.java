/*
 * Checks that the tiles channel provider builds a PUT channel to the tiles path under the current
 * app key. The channel is expected to have 30000 ms connect and read timeouts and a fixed set of
 * headers taken from the agent settings.
 */
package app.payload;

import static org.junit.Assert.assertEquals;

import com.appdynamics.eumagent.runtime.CollectorChannel;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TilesChannelProviderTest {

    @Test
    public void buildsAPutChannelToTheTilesOfTheAppKeyWithItsHeaders() throws Exception {
        AgentSettings settings = new AgentSettings();
        settings.appKey = "AB-123";
        settings.appName = "portal";
        settings.buildId = "build-9";
        URL base = new URL("https://collector.test/eumcollector/");
        // All three base URLs are the same here, and the channel factory is simply the channel's
        // own constructor.
        TilesChannelProvider provider = new TilesChannelProvider(base, base, base, settings, CollectorChannel::new);

        CollectorChannel channel = provider.createTilesChannel();
        assertEquals(new URL("https://collector.test/eumcollector/AB-123/tiles"), channel.getURL());
        assertEquals("PUT", channel.getRequestMethod());
        assertEquals(30000, channel.getConnectTimeout());
        assertEquals(30000, channel.getReadTimeout());
        // The expected headers are built in order, but map equality does not depend on order, so
        // only the keys and values are checked.
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("ky", "AB-123");
        headers.put("an", "portal");
        headers.put("osn", "Android");
        headers.put("bid", "build-9");
        headers.put("cap", "s:1,f:1");
        assertEquals(headers, channel.getRequestProperties());

        // Changing the key after the provider was built changes the next channel's path, so the
        // key is read for each channel rather than at construction.
        settings.appKey = "CD-456";
        assertEquals(new URL("https://collector.test/eumcollector/CD-456/tiles"), provider.createTilesChannel().getURL());
    }
}
