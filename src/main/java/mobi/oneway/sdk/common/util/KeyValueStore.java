/*
 * Keeps one KeyValueStore per preference-file name and reads or writes string values in the
 * private SharedPreferences file of that name. The file is looked up through AppContext on every
 * call, so AppContext must hold a context before any read or write.
 */
package mobi.oneway.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import mobi.oneway.sdk.common.AppContext;

/**
 * 以SharedPreferences保存的键值
 */
public class KeyValueStore {
    /**
     * Filled by getInstance, so asking for a name a second time returns the store created the
     * first time.
     */
    private static final Map<String, KeyValueStore> stores = new HashMap<>();
    private final String name;

    private KeyValueStore(String name) {
        this.name = name;
    }

    public static synchronized KeyValueStore getInstance(String name) {
        if (!stores.containsKey(name)) {
            stores.put(name, new KeyValueStore(name));
        }
        return stores.get(name);
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public Map<String, ?> getAll() {
        return prefs().getAll();
    }

    public void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
