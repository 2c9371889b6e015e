/*
 * Keeps one lazily opened SQLite helper for a single table and maps its rows to Record objects.
 * Writes go through values, which drops null strings and zero numbers. Reads go through query,
 * which always orders by id ascending, so list order follows insertion and the last element is the
 * newest row. Every public method opens the database through db, which is synchronized.
 */
package com.altavel.adsdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * SQLite store of the download records that DownloadService and gdService work through.
 */
public class DatabaseUtils {
    private static final String TABLE = "record";
    /**
     * The helper is shared by all callers; it is replaced, and the old one closed, when a
     * different application context comes in.
     */
    private static Helper helper;
    private static Context helperContext;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // These are the database file name and schema version 1; onUpgrade runs only when that
            // number is raised.
            super(context, "altavel_download.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps ids from being reused after deletes, so a higher id always means
            // a later insert.
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, download_url TEXT,"
                    + " package_name TEXT, click_names TEXT, install_action TEXT, downloaded_report_urls TEXT,"
                    + " install_succ_urls TEXT, app_active_urls TEXT, md5 TEXT, show_interval INTEGER,"
                    + " report_type INTEGER, app_name TEXT, icon_url TEXT, status INTEGER, file_path TEXT,"
                    + " date_code INTEGER, hash INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null || helperContext != context.getApplicationContext()) {
            if (helper != null) helper.close();
            helperContext = context.getApplicationContext();
            helper = new Helper(helperContext);
        }
        // The helper opens the database on the first call and returns the same open database after
        // that.
        return helper.getWritableDatabase();
    }

    public static long insertRecord(Context context, Record record) {
        // Returns the new row id, or -1 when the insert fails. Columns that values drops are
        // stored as NULL.
        return db(context).insert(TABLE, null, values(record));
    }

    public static int updateRecord(Context context, Record record, long id) {
        // Returns the number of rows changed, which is 0 when no row has that id. Because values
        // drops zeros, a stored status of 2, for example, stays 2 when the record passed has
        // status 0.
        return db(context).update(TABLE, values(record), "id = ?", new String[]{String.valueOf(id)});
    }

    public static Record getRecord(Context context, long id) {
        ArrayList<Record> records = query(context, "id = ?", String.valueOf(id));
        // Returns null when no row has that id.
        return records.isEmpty() ? null : records.get(0);
    }

    /**
     * The latest record of a package.
     */
    public static Record getRecordByPackage(Context context, String packageName) {
        ArrayList<Record> records = query(context, "package_name = ?", packageName);
        // Rows come back in ascending id order, so the last one is the newest row for that
        // package.
        return records.isEmpty() ? null : records.get(records.size() - 1);
    }

    public static ArrayList<Record> getRecords(Context context) {
        return query(context, null);
    }

    private static ArrayList<Record> query(Context context, String where, String... args) {
        ArrayList<Record> records = new ArrayList<>();
        // Passing null for the columns selects all of them. The arguments are dropped when there
        // is no where clause, since they would have no placeholder to bind to.
        Cursor c = db(context).query(TABLE, null, where, where == null ? null : args, null, null, "id");
        try {
            // getString gives null for a NULL column. A missing column name throws, and finally
            // still closes the cursor.
            while (c.moveToNext()) {
                Record r = new Record();
                r.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                r.setDownloadUrl(c.getString(c.getColumnIndexOrThrow("download_url")));
                r.setPackageName(c.getString(c.getColumnIndexOrThrow("package_name")));
                r.setClickNames(c.getString(c.getColumnIndexOrThrow("click_names")));
                r.setInstallAction(c.getString(c.getColumnIndexOrThrow("install_action")));
                r.setDownloadedReportUrls(c.getString(c.getColumnIndexOrThrow("downloaded_report_urls")));
                r.setInstallSuccUrls(c.getString(c.getColumnIndexOrThrow("install_succ_urls")));
                r.setAppActiveUrls(c.getString(c.getColumnIndexOrThrow("app_active_urls")));
                r.setMd5(c.getString(c.getColumnIndexOrThrow("md5")));
                r.setShowInterval(c.getInt(c.getColumnIndexOrThrow("show_interval")));
                r.setReportType(c.getInt(c.getColumnIndexOrThrow("report_type")));
                r.setAppName(c.getString(c.getColumnIndexOrThrow("app_name")));
                r.setIconUrl(c.getString(c.getColumnIndexOrThrow("icon_url")));
                r.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
                r.setFilePath(c.getString(c.getColumnIndexOrThrow("file_path")));
                r.setDateCode(c.getInt(c.getColumnIndexOrThrow("date_code")));
                r.setHash(c.getInt(c.getColumnIndexOrThrow("hash")));
                records.add(r);
            }
        } finally {
            c.close();
        }
        return records;
    }

    /**
     * The fields the record holds: null strings and 0 numbers are left out, so an update changes
     * only what it sets.
     */
    private static ContentValues values(Record r) {
        ContentValues v = new ContentValues();
        put(v, "download_url", r.getDownloadUrl());
        put(v, "package_name", r.getPackageName());
        put(v, "click_names", r.getClickNames());
        put(v, "install_action", r.getInstallAction());
        put(v, "downloaded_report_urls", r.getDownloadedReportUrls());
        put(v, "install_succ_urls", r.getInstallSuccUrls());
        put(v, "app_active_urls", r.getAppActiveUrls());
        put(v, "md5", r.getMd5());
        put(v, "show_interval", r.getShowInterval());
        put(v, "report_type", r.getReportType());
        put(v, "app_name", r.getAppName());
        put(v, "icon_url", r.getIconUrl());
        put(v, "status", r.getStatus());
        put(v, "file_path", r.getFilePath());
        put(v, "date_code", r.getDateCode());
        put(v, "hash", r.getHash());
        return v;
    }

    private static void put(ContentValues v, String column, String value) {
        if (value != null) v.put(column, value);
    }

    private static void put(ContentValues v, String column, int value) {
        if (value != 0) v.put(column, value);
    }
}
