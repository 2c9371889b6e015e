/*
 * Tracks a list of level strings left to show and persists it in SharedPreferences named after the
 * class. The constructor restores the saved state, applies the JSON config, then checks for
 * expiry, in that order. When the config's lastTime differs from the stored one, the show list is
 * refilled from the config's levels and the timer is cleared. removeShowAt takes entries off and
 * starts the timer on the first removal; once duration has elapsed since then, refreshIfExpired
 * refills the list from levelList. Every change is written back through saveToLocal.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdShowRecord {

    private Context context = null;
    private String updateTime = null;
    /**
     * -1 means the timer has not started; the first removeShowAt sets it.
     */
    private long startTime = -1;

    /**
     * -1 turns refresh off; otherwise it is compared directly with differences of
     * TGSDKUtil.getNowTimestamp values.
     */
    private int duration = -1;
    private ArrayList<String> showList = null;
    /**
     * Filled only from JSON, never from storage, so it stays null until a config with "level"
     * arrives.
     */
    private ArrayList<String> levelList = null;

    public AdShowRecord(Context context, JSONObject json) {
        this.context = context;
        loadFromLocal();
        loadFromJson(json);
        refreshIfExpired();
    }

    // Common: Check show list and level list.
    public boolean hasShowList() {
        // levelList is required too, so after a restart with no "level" key the stored showList
        // alone does not count.
        if (null == showList
                || null == levelList
                || 0 == levelList.size()
                || 0 == showList.size()) {
            return false;
        }
        return true;
    }

    // Common: Load show info from json.
    public void loadFromJson(JSONObject json) {

        if (null == json) {
            return;
        }

        try {
            JSONArray levels = null;
            // levelList is replaced even if the lastTime check below returns early or throws.
            if (json.has("level")) {
                levelList = new ArrayList<>();
                levels = json.getJSONArray("level");
                for (int i = 0; i < levels.length(); i++) {
                    levelList.add(levels.getString(i));
                }
            }

            // If configure update?
            String update_time = json.getString("lastTime");
            // An unchanged lastTime keeps the stored list, timer and duration; a missing lastTime
            // throws and ends loading here.
            if (null != updateTime && updateTime.equalsIgnoreCase(update_time)) {
                return;
            }
            updateTime = update_time;

            // Load start and reset time.
            startTime = -1;
            duration = -1;
            if (json.has("duration")) {
                // Accepts either a number or a numeric string; a decimal is cut to its whole part,
                // and a value that is no number leaves refresh off.
                duration = json.optInt("duration", -1);
            }

            // A new config replaces the show list with all its levels, dropping any removals made
            // under the old one.
            if (null != levels) {
                showList = new ArrayList<String>();
                for (int i = 0; i < levels.length(); i++) {
                    showList.add(levels.getString(i));
                }
            }

            saveToLocal();

        } catch (JSONException e) {
            TGSDKUtil.debug("TGSDKADRecoard loadFromJSON Error : " + e.getLocalizedMessage());
        }
    }

    // Common: load local data.
    protected void loadFromLocal(){
        SharedPreferences prefs = context.getSharedPreferences(AdShowRecord.class.getName(), Context.MODE_PRIVATE);
        String timeObject = prefs.getString("lastTime",null);
        if (null != timeObject && 0 < timeObject.length()) {
            updateTime = timeObject;
            TGSDKUtil.debug("loadFromLocation updateTime = " + updateTime);
        }
        startTime = prefs.getLong("start_time",-1);
        TGSDKUtil.debug("loadFromLocation startTime = " + String.valueOf(startTime));

        duration = prefs.getInt("duration",-1);
        TGSDKUtil.debug("loadFromLocation resetTime = " + String.valueOf(duration));

        String showObject = prefs.getString("show_list",null);

        if(null != showObject && showObject.length() > 0){
            TGSDKUtil.debug("loadFromLocation showList = " + showObject);
            // Existing entries are kept and the stored ones appended; the constructor calls this
            // first, so the list is new there.
            if (null == showList) {
                showList = new ArrayList<String>();
            }
            // Entries are stored comma-joined, so one that contains a comma comes back split in
            // two.
            String[] temp = showObject.split(",");
            for (int i =0;i<temp.length;i++){
                showList.add(temp[i]);
                TGSDKUtil.debug("loadFromLocation showList[" + String.valueOf(i) + "] = " + temp[i]);
            }
        }
    }

    // Common: refill show list from levels once the duration has passed.
    public void refreshIfExpired() {
        if (0 > startTime || 0 > duration) {
            return;
        }

        long now = TGSDKUtil.getNowTimestamp();
        // For example, startTime 1000, duration 600 and now 1700 give 700 >= 600, so the list is
        // refilled.
        if (now - startTime >= duration) {

            TGSDKUtil.debug("Refresh because "
                    + String.valueOf(now) + " - " + String.valueOf(startTime)
                + " = " + String.valueOf(now - startTime)
                + " >= " + String.valueOf(duration));

            // The timer stops until the next removal; without levels, the current list is saved
            // unchanged.
            startTime = -1;
            if (null != levelList && levelList.size() > 0) {
                showList = new ArrayList<String>();
                for (int i = 0; i < levelList.size(); i++) {
                    showList.add(levelList.get(i));
                }
            }
            saveToLocal();
        }
    }
    // Common: save to local.
    protected void saveToLocal(){
        SharedPreferences prefs = context.getSharedPreferences(AdShowRecord.class.getName(), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        if(null != updateTime && 0 < updateTime.length()) {
            editor.putString("lastTime", updateTime);
            TGSDKUtil.debug("saveToLocation updateTime = " + updateTime);
        }
        editor.putLong("start_time",startTime);
        TGSDKUtil.debug("saveToLocation startTime = " + String.valueOf(startTime));
        editor.putInt("duration",duration);
        TGSDKUtil.debug("saveToLocation resetTime = " + String.valueOf(duration));

        // An empty showList removes the stored "show_list", so loadFromLocal can't bring back
        // used entries.
        if(null != showList && showList.size() > 0) {
            String showListString = null;
            if (1 == showList.size()) {
                showListString = showList.get(0);
                editor.putString("show_list", showListString);
                TGSDKUtil.debug("saveToLocation showList = " + showListString);
            }
            else {
                StringBuffer buffer = new StringBuffer();
                buffer.append(showList.get(0));
                for (int i =1;i<showList.size();i++) {
                    buffer.append(",");
                    String level = showList.get(i);
                    buffer.append(level);
                }
                showListString = buffer.toString();
                editor.putString("show_list", showListString);
                TGSDKUtil.debug("saveToLocation showList = " + showListString);
            }
        } else {
            editor.remove("show_list");
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public List<String> getShowList() {
        if (!hasShowList()) {
            return null;
        }
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < showList.size(); i++) {
            // Each returned entry has its first six characters dropped; the stored list is
            // unchanged.
            list.add(showList.get(i).substring(6));
        }
        return list;
    }

    public void removeShowAt(int index) {
        // Only the first removal after a refresh or a new config starts the timer, so duration
        // counts from then, not from the latest removal.
        if (0 > startTime) {
            startTime = TGSDKUtil.getNowTimestamp();
        }
        if (null != showList && showList.size() > index) {
            showList.remove(index);
        }

        saveToLocal();
        TGSDKUtil.debug("remove showList at " + String.valueOf(index));
    }
}
