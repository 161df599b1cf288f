package app.payload;

import android.database.sqlite.SQLiteDatabase;

import com.appdynamics.eumagent.runtime.logging.ADLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the backing sqlite table for the {@link PersistedBeacon}
 * encoded beacons.
 */
public final class BeaconStore
{

    /**
     * Writable database obtained from the helper.
     */
    final SQLiteDatabase database;

    /**
     * Type of the beacons kept in this store.
     */
    private final PersistedBeacon.Type beaconType;

    /**
     * The table holding the beacons of this store.
     */
    private final String tableName;

    /**
     * The maximum number of beacons to retain
     */
    private final int maxSize;


    public BeaconStore(BeaconDatabaseHelper dbHelper,
                       String tableName,
                       PersistedBeacon.Type beaconType,
                       int maxSize)
    {
        this.beaconType = beaconType;
        // The writable database is opened once here and reused for the life of the store.
        this.database = dbHelper.getWritableDatabase();
        this.maxSize = maxSize;
        this.tableName = tableName;
    }

    /**
     * Loads the beacons from the store, decodes them and returns them.
     * If they can't be read, the store is cleared.
     * @return the beacons from the store
     */
    public List<PersistedBeacon> loadBeacons(int maxToLoad)
    {
        try
        {
            // Only IllegalStateException is treated as unreadable data. In that case the whole
            // table is cleared and an empty list is returned, so bad rows are dropped rather than
            // read again.
            return BeaconDatabaseHelper.readBeacons(this.database, this.tableName, maxToLoad, beaconType);
        }
        catch (IllegalStateException e)
        {
            ADLog.logAgentError("Failed to read persisted beacons", e);
            clearAll();
            return new ArrayList<PersistedBeacon>();
        }
    }

    /**
     * Clears all the beacons from the store.
     */
    public void clearAll()
    {
        BeaconDatabaseHelper.deleteAll(this.database, this.tableName);
    }

    /**
     * Saves the list of {@link Beacon}s to the store in order
     * to be sent at a later time.
     *
     * Return true if at least one beacon was saved or if beaconsToAdd
     * has no elements
     * @param beaconsToAdd the list of {@link Beacon}s to save
     */
    public boolean saveBeacons(List<Beacon> beaconsToAdd)
    {
        // Stop unnecessary processing if no beacons to add
        if (beaconsToAdd.isEmpty())
        {
            return true;
        }
        // Keep track if at least a database write occured
        boolean atLeastOneSuccess = false;

        // Each beacon is inserted on its own, and a failed insert does not stop the others.
        for (Beacon beacon : beaconsToAdd)
        {
            if (BeaconDatabaseHelper.insertBeacon(this.database, this.tableName, beacon))
            {
                atLeastOneSuccess = true;
            }
        }

        // The table is trimmed to maxSize only after a successful write. If every insert failed,
        // nothing is trimmed and false is returned.
        if (atLeastOneSuccess)
        {
            BeaconDatabaseHelper.trimToSize(this.database, this.tableName, maxSize);
            return true;
        }
        else
        {
            return false;
        }
    }
}
