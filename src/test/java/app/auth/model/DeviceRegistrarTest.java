/*
 * Drives the DeviceRegistrar singleton through a real SilverFuel client pointed at a new
 * CredentialServer for each test. Every DeviceRegistrar callback writes to one shared result slot,
 * which await reads back through SilverFuelTest.await. Whether the device is registered is checked
 * directly on the server through SilverFuel.isDeviceRegistered, apart from DeviceRegistrar. The
 * last test stops the server first to show that a failed deregister is kept in preferences and is
 * cleared by the next register.
 */
package app.auth.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.dorrifen.silverfuel.SilverFuel;
import org.dorrifen.silverfuel.SilverFuelTest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import credentialserver.CredentialServer;
import preferences.PreferenceKey;
import storage.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrarTest {

    /**
     * Every callback in a test writes to this single slot, so each step is awaited before the next
     * one starts.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    private final DeviceRegistrar.BooleanCallback callback = result::set;
    private CredentialServer server;
    private SilverFuel silverFuel;

    @Before
    public void setUp() {
        // Each test gets its own server, and tearDown stops it.
        server = CredentialServer.start(0);
        silverFuel = SilverFuel.getInstance(RuntimeEnvironment.getApplication(), false, "dev");
        silverFuel.setHost(server.url());
        // DeviceRegistrar is a single shared instance, so each test binds it to the new client
        // again.
        DeviceRegistrar.INSTANCE.setSilverFuel(silverFuel);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object await() throws InterruptedException {
        return SilverFuelTest.await(result);
    }

    private boolean registeredOnServer() throws InterruptedException {
        // The error branch also stores into result, so if the check fails the cast below throws
        // ClassCastException instead of returning a wrong answer.
        silverFuel.isDeviceRegistered((registered, message) -> result.set(registered), result::set);
        return (Boolean) await();
    }

    @Test
    public void registerDeviceRegistersItWithTheServer() throws Exception {
        DeviceRegistrar.INSTANCE.registerDevice("customer-1", callback);
        assertEquals(true, await());
        assertTrue(registeredOnServer());
    }

    @Test
    public void deregisterDeviceRemovesItAndASecondCallWhileItRunsGetsFalseAtOnce() throws Exception {
        DeviceRegistrar.INSTANCE.registerDevice("customer-1", callback);
        assertEquals(true, await());

        AtomicReference<Boolean> second = new AtomicReference<>();
        DeviceRegistrar.INSTANCE.deregisterDevice(callback);
        // This second call is checked without awaiting: while the first deregister is still
        // running, it has to get false straight away.
        DeviceRegistrar.INSTANCE.deregisterDevice(second::set);
        assertEquals(false, second.get());
        assertEquals(true, await());
        assertFalse(registeredOnServer());
    }

    @Test
    public void storeDataStoresAndAStoppedServerGivesOnFailure() throws Exception {
        DeviceRegistrar.INSTANCE.registerDevice("customer-1", callback);
        assertEquals(true, await());
        DeviceRegistrar.StoreDataCallback storeCallback = new DeviceRegistrar.StoreDataCallback() {
            @Override
            public void onStored(boolean success, String uuid) {
                result.set(success + " " + uuid);
            }

            @Override
            public void onFailure() {
                result.set("failure");
            }
        };
        DeviceRegistrar.INSTANCE.storeData("pw", new byte[] {1, 2, 3}, storeCallback);
        assertEquals("true pw", await());

        // Once the server is stopped, the same storeData call has to reach onFailure rather than
        // onStored(false, uuid).
        server.stop();
        DeviceRegistrar.INSTANCE.storeData("pw", new byte[] {1, 2, 3}, storeCallback);
        assertEquals("failure", await());
    }

    @Test
    public void failedDeregisterIsRememberedAndRetriedFirstByTheNextRegister() throws Exception {
        server.stop();
        DeviceRegistrar.INSTANCE.deregisterDevice(callback);
        assertEquals(false, await());
        // A failed deregister reports false and leaves SILVER_FUEL_UNREGISTER_OUTSTANDING stored
        // as true.
        assertTrue(PreferenceStore.getBoolean(PreferenceKey.SILVER_FUEL_UNREGISTER_OUTSTANDING, false));

        // The new server has a new URL, so the client's host is set again.
        server = CredentialServer.start(0);
        silverFuel.setHost(server.url());
        DeviceRegistrar.INSTANCE.registerDevice("customer-1", callback);
        assertEquals(true, await());
        // The default here is true, so this check passes only when the flag is stored as false. If
        // the key were removed, the read would return true and the check would fail.
        assertFalse(PreferenceStore.getBoolean(PreferenceKey.SILVER_FUEL_UNREGISTER_OUTSTANDING, true));
        assertTrue(registeredOnServer());
    }
}
