/*
 * Keeps a per-day count of shown ads in a SQLite table, through one shared instance that
 * setup(Context) creates and getInstance() returns. Construction opens a writable database,
 * creates the table, deletes rows dated seven or more days back and loads today's count into
 * showADTimes. addNewShowAD prunes again, inserts a row stamped with today's GMT day and reloads
 * the count, so getShowADTimes reports the value from the latest refresh. If opening fails, both
 * handles are null and every method skips its SQL, so the count stays at zero.
 */
package com.ixderia.sgsdk.tgsdklib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class TGDatabaseHelper {
    private ShowAdOpenHelper _dbHelper = null;
    private SQLiteDatabase _db = null;
    private int showADTimes = 0;

    /**
     * A SQLiteException while opening or creating clears both handles, and each later method then
     * checks _db for null and does nothing.
     */
    private TGDatabaseHelper(Context context){
        try {
            if (_dbHelper == null) {
                _dbHelper = new ShowAdOpenHelper(context);
                _db = _dbHelper.getWritableDatabase();
            }
            initShowADTimesTable();
        } catch (SQLiteException e) {
            _dbHelper = null;
            _db = null;
        }
    }

    private static TGDatabaseHelper _instance = null;

    /**
     * Synchronized, so concurrent first calls still build one instance; later calls are ignored,
     * so the first Context wins and getInstance() returns null until this has run.
     */
    public static synchronized void setup(Context context) {
        if (_instance == null) {
            _instance = new TGDatabaseHelper(context);
        }
    }

    public static TGDatabaseHelper getInstance() {
        return _instance;
    }

    /**
     * Returns the day diff days from now as yyyyMMdd digits rendered in GMT; getDayStr(-7) gives
     * the day one week back, and 0 gives today.
     */
    private String getDayStr(int diff) {
        Calendar calendar = Calendar.getInstance();
        if (diff != 0) {
            calendar.add(Calendar.DAY_OF_MONTH, diff); // 向前增加 或 向后减少
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(calendar.getTime());
    }

    private String getToday() {
        return getDayStr(0);
    }

    private void initShowADTimesTable() {
        if (_db != null) {
            try {
                // ts holds the yyyyMMdd day as a number, and ad holds the ad name.
                _db.execSQL("CREATE TABLE IF NOT EXISTS show_ad_times (id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER NOT NULL, ad VARCHAR(32) NOT NULL);");
                cleanShowADTimesTable();
                refreshShowADTimesTable();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    private void cleanShowADTimesTable() {
        if (_db != null) {
            try {
                String before7day = getDayStr(-7);
                // Because yyyyMMdd digits sort like the dates they encode, <= removes the day
                // seven back and every earlier day, keeping the last six days and today.
                String sql = String.format("DELETE FROM `show_ad_times` WHERE `ts`<='%s';", before7day);
                _db.execSQL(sql);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns showADTimes even when the query throws, in which case the previous count is kept
     * unchanged.
     */
    private int refreshShowADTimesTable() {
        if (_db != null) {
            try {
                String sql = String.format("SELECT COUNT(1) FROM `show_ad_times` WHERE `ts`='%s';", getToday());
                Cursor cursor = _db.rawQuery(sql, null);
                if (cursor != null) {
                    // COUNT always yields exactly one row, so moveToFirst lands on it and column 0
                    // is the count.
                    cursor.moveToFirst();
                    showADTimes = cursor.getInt(0);
                    cursor.close();
                } else {
                    showADTimes = 0;
                }
                TGSDKUtil.debug("Today you have showed " + String.valueOf(showADTimes) + " ADs");
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
        return showADTimes;
    }

    public int getShowADTimes() {
        return showADTimes;
    }

    /**
     * Prunes old rows, records one show for today and returns today's new total; with no database
     * it returns the cached count.
     */
    public int addNewShowAD(String ad) {
        if (_db != null) {
            cleanShowADTimesTable();
            try {
                String nowDay = getToday();
                String sql = "INSERT INTO `show_ad_times` (`ts`, `ad`) VALUES (?, ?);";
                // String.valueOf turns a null ad into the text "null", which keeps the NOT NULL
                // column satisfied.
                _db.execSQL(sql, new Object[]{nowDay, String.valueOf(ad)});
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
        return refreshShowADTimesTable();
    }
}
