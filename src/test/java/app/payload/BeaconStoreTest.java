/*
 * Checks the beacon store against a real SQLite database on the Robolectric application. It covers
 * saving, loading up to a count, trimming to the store's size limit, and clearing.
 */
package app.payload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeaconStoreTest {

    /**
     * Reduces loaded beacons to their JSON strings so that lists compare by content.
     */
    private static List<String> json(List<PersistedBeacon> beacons) {
        List<String> json = new ArrayList<>();
        for (PersistedBeacon beacon : beacons) {
            json.add(beacon.json);
        }
        return json;
    }

    @Test
    public void savesLoadsUpToACountAndTrimsToItsSize() {
        BeaconDatabaseHelper helper = new BeaconDatabaseHelper(RuntimeEnvironment.getApplication(), null, "beacons");
        // The last argument is the size limit of 2 that the assertions below rely on.
        BeaconStore store = new BeaconStore(helper, "beacons", PersistedBeacon.Type.BEACON, 2);

        assertTrue(store.saveBeacons(Arrays.asList(new Beacon("{\"n\":1}"), new Beacon("{\"n\":2}"), new Beacon("{\"n\":3}"))));
        // Three beacons were saved into a store of size 2, and the oldest, n 1, is the one gone;
        // loading 10 returns only the two left, in save order.
        assertEquals(Arrays.asList("{\"n\":2}", "{\"n\":3}"), json(store.loadBeacons(10)));
        // A count of 1 returns just the older of the two remaining beacons.
        assertEquals(Collections.singletonList("{\"n\":2}"), json(store.loadBeacons(1)));
        // Saving an empty list still reports success.
        assertTrue(store.saveBeacons(Collections.<Beacon>emptyList()));

        store.clearAll();
        assertTrue(store.loadBeacons(10).isEmpty());
        helper.close();
    }
}
