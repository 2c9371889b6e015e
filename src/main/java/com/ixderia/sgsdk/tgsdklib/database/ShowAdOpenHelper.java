/*
 * Opens tgsdk_showad.db at schema version 1; onCreate and onUpgrade do nothing, so a new file
 * starts with no tables and the helper itself never alters the schema.
 */
package com.ixderia.sgsdk.tgsdklib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the show count database; TGDatabaseHelper creates its table.
 */
class ShowAdOpenHelper extends SQLiteOpenHelper {

    ShowAdOpenHelper(Context context) {
        super(context, "tgsdk_showad.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
