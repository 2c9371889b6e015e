/*
 * Keeps counter requests in a SQLite table as a first-in, first-out queue that survives restarts
 * and is capped at a configurable number of rows. initialize builds the single instance once,
 * reading the cap from SDK config and counting the stored rows, and getInstance returns null until
 * then. enqueue stores a request's payload, first removing the oldest row when the cap is reached,
 * and dequeue removes the oldest row and rebuilds its request. Both methods keep the in-memory
 * count in step with the table and do nothing when the database could not be opened.
 */
package com.ixderia.sgsdk.tgsdklib.counter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.request.CounterRequest;

import org.json.JSONException;

public class CounterQueue {

    /**
     * Static, so every construction overwrites it. A missing, empty or non-numeric config value
     * falls back to 100, and a value of 0 or less makes every enqueue first remove the oldest row.
     */
    private static int counterLimit = 100;

    private DbHelper dbHelper = null;
    private SQLiteDatabase database = null;

    /**
     * Mirrors the row count in memory, so enqueue can test the cap without querying the table;
     * only this class's methods change it.
     */
    private int count = 0;

    private static CounterQueue instance;

    private CounterQueue(Context context) {
        String maxCount = TGSDK.getSDKConfig("counterLimit");
        if (maxCount != null && maxCount.length() > 0) {
            try {
                counterLimit = Integer.parseInt(maxCount);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                counterLimit = 100;
            }
        } else {
            counterLimit = 100;
        }
        Cursor cursor = null;
        try {
            if (dbHelper == null) {
                dbHelper = new DbHelper(context);
                database = dbHelper.getWritableDatabase();
                database.execSQL("CREATE TABLE IF NOT EXISTS counter_queue (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT);");
            }
            database.beginTransaction();
            cursor = database.rawQuery("SELECT * FROM counter_queue", null);
            if (cursor != null)
                count = cursor.getCount();
            database.setTransactionSuccessful();
            database.endTransaction();

            TGSDKUtil.debug("counter_queue count : "+String.valueOf(count));

            // reset the autoincrement sequence when the queue is empty
            if (count==0){
                String sql ="DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'counter_queue'";
                database.execSQL(sql);
            }
        } catch (Exception exc) {
            dbHelper = null;
            database = null;
            count = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized static void initialize(Context context) {
        if (instance == null) {
            instance = new CounterQueue(context);
        }
    }

    public  synchronized static CounterQueue getInstance() {
        return instance;
    }

    public void enqueue(CounterRequest request) {
        if (dbHelper == null)
            return;
        if (!request.enabled) {
            return;
        }
        try {
            // drop the oldest entry when the queue is full
            if (count >= counterLimit) {
                // With a cap of 100 and a count of 100, dequeue drops the lowest id and the count
                // falls to 99, then the insert below brings it back to 100.
                dequeue();
            }
            database.beginTransaction();
            ContentValues value = new ContentValues();
            value.put("content", request.getPayload());
            // insert returns the new row id, or -1 on failure, and that id is kept on the request
            // as sentAt, the same field dequeue fills from the id column.
            request.sentAt = database.insert("counter_queue", null, value);
            database.setTransactionSuccessful();
            database.endTransaction();
            count++;
        } catch (Exception e) {
        }
    }

    public CounterRequest dequeue() {
        if (dbHelper == null)
            return null;
        Cursor cursor = null;
        CounterRequest request = null;
        try {
            database.beginTransaction();
            // Ids autoincrement, so the lowest id is the oldest row still queued.
            cursor = database.rawQuery("SELECT * FROM counter_queue ORDER BY id ASC LIMIT ?", new String[] { "1" });
            database.setTransactionSuccessful();
            database.endTransaction();
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                int columnId = cursor.getColumnIndex("id");
                int id = cursor.getInt(columnId);
                int columnContent = cursor.getColumnIndex("content");
                String content = cursor.getString(columnContent);
                try {
                    request = CounterRequest.fromJson(content);
                    request.enabled = true;
                    request.sentAt = id;
                } catch (JSONException exc) {
                    exc.printStackTrace();
                    return null;
                }
                database.beginTransaction();
                database.execSQL("DELETE FROM counter_queue WHERE id = " + String.valueOf(id));
                database.setTransactionSuccessful();
                database.endTransaction();
                // The guard keeps the count from going below zero.
                if (count > 0)
                    count--;
            }
        } catch (Exception exc) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return request;
    }
}
