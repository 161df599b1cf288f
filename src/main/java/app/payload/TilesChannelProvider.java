/*
 * Produces collector channels that send PUT requests to a tiles endpoint. The endpoint is resolved
 * from the current app key against a base URL. Every channel is then given fixed timeouts and
 * request headers drawn from the agent settings. The resolved endpoint is cached with the key it
 * was built from, so a new URL is built only when config.appKey changes between calls.
 */
package app.payload;

import android.util.Pair;

import com.appdynamics.eumagent.runtime.CollectorChannel;
import com.appdynamics.eumagent.runtime.CollectorChannelFactory;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Constructs the tile updates channel.
 */
@SuppressWarnings("WeakerAccess")
public final class TilesChannelProvider
{
    final URL configUrl;

    private URL tilesBaseUrl;

    final URL collectorUrl;

    /**
     * Pairs an app key with the URL built for it; null until the first createTilesChannel call.
     */
    private Pair<String, URL> cachedTiles = null;

    final CollectorChannelFactory channelFactory;

    AgentSettings config;

    public TilesChannelProvider(final URL configUrl, final URL collectorUrl, final URL tilesBaseUrl, final AgentSettings config, final CollectorChannelFactory channelFactory)
    {
        this.configUrl = configUrl;
        this.tilesBaseUrl = tilesBaseUrl;
        this.collectorUrl = collectorUrl;

        this.channelFactory = channelFactory;
        this.config = config;
    }

    public CollectorChannel createTilesChannel()
    {
        // Read into a local so the key check and the later setURL use the same pair.
        Pair<String, URL> tilesEp = cachedTiles;
        final String appKey = config.appKey;

        // The tiles endpoint is cached per app key
        if (tilesEp == null || !tilesEp.first.equals(appKey))
        {
            // Built when nothing is cached or the key changed, for example from k1 to k2,
            // replacing the previous entry.
            tilesEp = new Pair<String, URL>(appKey, tilesUrl(appKey, tilesBaseUrl));
            cachedTiles = tilesEp;
        }

        final CollectorChannel channel = channelFactory.newCollectorChannel();

        channel.setURL(tilesEp.second);
        channel.setRequestMethod("PUT");

        return configureChannel(channel);
    }

    private URL tilesUrl(final String appKey, final URL baseUrl)
    {
        try
        {
            // Relative resolution: a base path of /v1/ with key ABC gives /v1/ABC/tiles, while a
            // base path of /v1 without a trailing slash gives /ABC/tiles.
            return new URL(baseUrl, String.format("%s/tiles", appKey));
        }
        catch (final MalformedURLException e)
        {
            // The checked MalformedURLException reaches createTilesChannel's caller undeclared;
            // sneakyThrow always throws, so this throw only ends the path.
            throw TilesChannelProvider.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is.
        throw (T) thrown;
    }

    final CollectorChannel configureChannel(final CollectorChannel channel)
    {
        // Connect and read timeouts are each 30 seconds, given in milliseconds as 30000.
        channel.setConnectTimeout(30 * 1000);
        channel.setReadTimeout(30 * 1000);

        // Read once so every header comes from the same settings object even if the config field
        // is reassigned.
        final AgentSettings localConfig = this.config;

        channel.addRequestProperty("ky", localConfig.appKey);
        channel.addRequestProperty("an", localConfig.appName);
        channel.addRequestProperty("osn", "Android");
        channel.addRequestProperty("bid", localConfig.buildId);
        channel.addRequestProperty("cap", "s:1,f:1");

        return channel;
    }
}
