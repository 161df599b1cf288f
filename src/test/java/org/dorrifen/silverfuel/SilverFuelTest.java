/*
 * Runs the SilverFuel client against a local credential server. Each test waits for Volley's
 * answers by turning the main looper until a shared slot fills. One test stores a secret and reads
 * it back, then checks that the local cache gives it out only until the expiry the server sent.
 * The other shows a stopped server reaching the error listener.
 */
package org.dorrifen.silverfuel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.dorrifen.silverfuel.object.RequestDataResponse;
import org.dorrifen.silverfuel.object.StoreDataResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import credentialserver.CredentialServer;

@RunWith(RobolectricTestRunner.class)
public class SilverFuelTest {

    /**
     * One slot for whichever answer comes next, a success value or a VolleyError. await empties it
     * after each read.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    /**
     * The error listener puts the VolleyError in the same slot, so await returns it just as it
     * would a success.
     */
    private final Response.ErrorListener errorListener = result::set;
    private CredentialServer server;
    private SilverFuel silverFuel;

    @Before
    public void setUp() {
        // Set before the server starts and cleared in tearDown, so the value does not carry over
        // into other tests.
        System.setProperty("credentialserver.cacheMillis", "3000");
        server = CredentialServer.start(0);
        silverFuel = SilverFuel.getInstance(RuntimeEnvironment.getApplication(), false, "dev");
        // Points the client at this test's server, started fresh for each test.
        silverFuel.setHost(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("credentialserver.cacheMillis");
    }

    /** Volley answers on the main looper: run it until an answer is in. */
    public static Object await(AtomicReference<Object> result) throws InterruptedException {
        // The loop runs at most 2000 rounds of about 10 ms, hence the 20 s in the message, and
        // stops as soon as an answer is in.
        for (int i = 0; i < 2000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer within 20 s", result.get());
        // Clearing the slot makes the next await wait for a new answer instead of returning this
        // one again.
        return result.getAndSet(null);
    }

    @Test
    public void requestDataReturnsStoredSecretThenCacheUntilExpiry() throws Exception {
        byte[] secret = "s3cret-password".getBytes(StandardCharsets.UTF_8);
        silverFuel.registerDevice("customer-1", (registered, message) -> result.set(registered), errorListener);
        assertEquals(Boolean.TRUE, await(result));
        silverFuel.storeData("pw", secret, (response, message) -> result.set(response), errorListener);
        assertTrue(((StoreDataResponse) await(result)).isStatus());
        // A successful store leaves nothing in the local cache; only requestData fills it.
        assertNull(silverFuel.requestCacheData("pw"));

        silverFuel.requestData("pw", (response, message) -> result.set(response), errorListener);
        RequestDataResponse response = (RequestDataResponse) await(result);
        assertArrayEquals(secret, response.getData());
        assertArrayEquals(secret, silverFuel.requestCacheData("pw"));

        // The expiry arrives as ASCII digits and is compared with System.currentTimeMillis.
        long expiry = Long.parseLong(new String(response.getExpire(), StandardCharsets.US_ASCII));
        // Sleeping 10 ms past the expiry puts the cache read after it. Math.max keeps the sleep
        // from being negative if the expiry has already passed.
        Thread.sleep(Math.max(0, expiry - System.currentTimeMillis() + 10));
        assertNull(silverFuel.requestCacheData("pw"));
    }

    @Test
    public void stoppedServerGivesVolleyError() throws Exception {
        // With the server stopped before any call, both requests can only end in the error
        // listener.
        server.stop();
        silverFuel.requestData("pw", (response, message) -> result.set(response), errorListener);
        assertTrue(await(result) instanceof VolleyError);
        silverFuel.isServiceAvailable((available, message) -> result.set(available), errorListener);
        assertTrue(await(result) instanceof VolleyError);
    }
}
