/*
 * Holds a show cap and a list of strings read from JSON, and compares the cap with the show count
 * kept by TGDatabaseHelper; a limit of zero or less means no cap.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import com.ixderia.sgsdk.tgsdklib.database.TGDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdShowLimit {
    private int limit = 0;
    private ArrayList<String> list = null;

    public void loadFromJson(JSONObject json) {
        // Limit
        if (null != json && json.has("limit")) {
            try {
                // Accepts 5 or "5"; a value such as 5.5 fails parseInt and sets the limit to 0.
                limit = Integer.parseInt(String.valueOf(json.get("limit")));
            } catch (JSONException e) {
                limit = 0;
            } catch (NumberFormatException e) {
                limit = 0;
            }
        }

        // List
        if (null != json && json.has("list")) {
            // A missing "list" key keeps the earlier list, while a malformed one sets it to null.
            try {
                JSONArray array = json.getJSONArray("list");
                int length = array.length();
                list = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                list = null;
            }
        }
    }

    public boolean isLimitReached() {
        if (0 >= limit) {
            return false;
        }
        long times = TGDatabaseHelper.getInstance().getShowADTimes();
        return times>=limit;
    }

    public boolean isLimitReachedWithList() {
        if (0 >= limit) {
            return false;
        }
        long times = TGDatabaseHelper.getInstance().getShowADTimes();
        // Unlike isLimitReached, this needs an exact match: with limit 3 it is true at 3 shows
        // when the list is non-empty, but false at 4.
        return limit == times && null != list && !list.isEmpty();
    }

    public List<String> getList() {
        return list;
    }
}
