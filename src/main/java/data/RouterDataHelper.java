/*
 * Names the routers database and its four text columns. DatabaseHelper builds the table and fills
 * it from routers.tsv on first open.
 */
package data;

import android.content.Context;

import database.DatabaseHelper;

/**
 * Table Sheet1: each router's name, then its default IP, username and password.
 */
public class RouterDataHelper extends DatabaseHelper {

    public RouterDataHelper(Context context) {
        super(context, "routers.db", "Sheet1", "routers.tsv", "name", "ip", "username", "password");
    }
}
