/*
 * Subclasses give a file name, a table, an asset and column names. SQLiteOpenHelper calls onCreate
 * the first time the database is opened, and that builds the table and inserts one row per
 * non-empty asset line. onUpgrade rebuilds everything from the asset.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A table of text columns that is loaded, when the database is created, from a tab-separated
 * file in assets: one row a line, the columns in order.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public final Context context;
    public final String table;
    public final String asset;
    public final String[] columns;

    public DatabaseHelper(Context context, String name, String table, String asset, String... columns) {
        // Version 1 with no cursor factory; onUpgrade runs only if this number is raised.
        super(context, name, null, 1);
        this.context = context;
        this.table = table;
        this.asset = asset;
        this.columns = columns;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // For columns name and ip this builds "CREATE TABLE t (name TEXT, ip TEXT)"; every column
        // is TEXT.
        db.execSQL("CREATE TABLE " + table + " (" + TextUtils.join(" TEXT, ", columns) + " TEXT)");
        final String[] marks = new String[columns.length];
        Arrays.fill(marks, "?");
        // One ? per column, so with two columns the statement ends "VALUES (?, ?)".
        final String insert = "INSERT INTO " + table + " VALUES (" + TextUtils.join(", ", marks) + ")";
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(asset), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.isEmpty()) {
                    // The limit -1 keeps trailing empty fields. copyOf then pads short lines with
                    // null and drops extra fields, so with three columns "a\tb" binds [a, b,
                    // null].
                    db.execSQL(insert, Arrays.copyOf(line.split("\t", -1), columns.length, Object[].class));
                }
            }
        } catch (IOException e) {
            // onCreate cannot throw the checked IOException, so it is rethrown unchecked and
            // opening the database fails.
            throw new IllegalStateException("Cannot read " + asset, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the old table and fills it again from the asset.
        db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
    }
}
