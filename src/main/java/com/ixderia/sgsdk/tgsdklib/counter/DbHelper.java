/*
 * Opens tgsdk_counter.db at schema version 1; onCreate and onUpgrade do nothing, so a new file
 * starts with no tables and the helper itself never alters the schema.
 */
package com.ixderia.sgsdk.tgsdklib.counter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the counter queue database; CounterQueue creates its table.
 */
class DbHelper extends SQLiteOpenHelper {

    DbHelper(Context context) {
        super(context, "tgsdk_counter.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
