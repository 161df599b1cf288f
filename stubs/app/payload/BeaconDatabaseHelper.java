// Stand-in for the monitoring agent's (AppDynamics) internal beacon database helper, which
// app.payload.BeaconStore uses but which is not served. A real SQLite helper written from its callers.
package app.payload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One table per store, each row a beacon's JSON, oldest first by row id.
 */
public class BeaconDatabaseHelper extends SQLiteOpenHelper {

    private final String[] tableNames;

    /**
     * @param databaseName the database file, or null for one held in memory
     * @param tableNames the tables of the stores that use this database
     */
    public BeaconDatabaseHelper(Context context, String databaseName, String... tableNames) {
        super(context, databaseName, null, 1);
        this.tableNames = tableNames;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String tableName : tableNames) {
            db.execSQL("CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The oldest maxToLoad beacons. A row the cursor cannot read throws IllegalStateException.
     */
    static List<PersistedBeacon> readBeacons(SQLiteDatabase db, String tableName, int maxToLoad, PersistedBeacon.Type type) {
        List<PersistedBeacon> beacons = new ArrayList<PersistedBeacon>();
        Cursor cursor = db.rawQuery("SELECT json FROM " + tableName + " ORDER BY _id LIMIT ?", new String[] {String.valueOf(maxToLoad)});
        try {
            while (cursor.moveToNext()) {
                beacons.add(new PersistedBeacon(type, cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return beacons;
    }

    static void deleteAll(SQLiteDatabase db, String tableName) {
        db.delete(tableName, null, null);
    }

    static boolean insertBeacon(SQLiteDatabase db, String tableName, Beacon beacon) {
        ContentValues values = new ContentValues();
        values.put("json", beacon.json);
        return db.insert(tableName, null, values) != -1;
    }

    /**
     * Keeps the newest maxSize beacons.
     */
    static void trimToSize(SQLiteDatabase db, String tableName, int maxSize) {
        db.execSQL("DELETE FROM " + tableName + " WHERE _id NOT IN (SELECT _id FROM " + tableName + " ORDER BY _id DESC LIMIT ?)",
                new Object[] {maxSize});
    }
}
