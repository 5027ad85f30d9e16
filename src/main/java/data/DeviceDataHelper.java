/*
 * Opens vendors.db, whose table is filled from vendors.tsv by DatabaseHelper on first use. It
 * answers single-prefix lookups. DeviceScanTask calls findVendor for each host and closes the
 * helper when it is done.
 */
package data;

import android.content.Context;
import android.database.Cursor;

import database.DatabaseHelper;

/**
 * The vendors of network hardware by the first three octets of the MAC address.
 */
public class DeviceDataHelper extends DatabaseHelper {

    public static final String UNKNOWN = "Unknown";

    public static class Vendor {
        public final String name;

        public Vendor(String name) {
            this.name = name;
        }
    }

    public DeviceDataHelper(Context context) {
        // The table vendors gets two text columns, prefix and name, taken in that order from each
        // line of the asset.
        super(context, "vendors.db", "vendors", "vendors.tsv", "prefix", "name");
    }

    /**
     * Looks up a prefix such as "AA:BB:CC"; an unknown one gives the name {@link #UNKNOWN}.
     */
    public Vendor findVendor(String prefix) {
        // The argument is upper-cased before an exact match, and a null prefix throws. The cursor
        // is closed by the try block even when the read fails.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT name FROM vendors WHERE prefix = ?", new String[]{prefix.toUpperCase()})) {
            // Only the first matching row is used; no row gives a Vendor named UNKNOWN instead of
            // null.
            return new Vendor(cursor.moveToFirst() ? cursor.getString(0) : UNKNOWN);
        }
    }
}
