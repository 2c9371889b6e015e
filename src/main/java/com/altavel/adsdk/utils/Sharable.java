/*
 * Lets a Parcelable Intent extra stand for an in-process object. The constructor files the object
 * under its key in a static map, writeToParcel writes only the key, and CREATOR rebuilds a
 * Sharable from that key, so getValue finds the same object again. The receiver must run in the
 * sender's process because the map lives in memory. A second value under the same key replaces the
 * first.
 */
package com.altavel.adsdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Carries a live object through an Intent inside this process: the object stays in a map and
 * only its key is parcelled.
 */
public class Sharable implements Parcelable {
    /**
     * Guarded by synchronizing on the map itself in both the constructor and getValue.
     */
    private static final HashMap<String, Object> values = new HashMap<>();
    private final String key;

    public Sharable(Object value, String key) {
        this.key = key;
        synchronized (values) {
            values.put(key, value);
        }
    }

    private Sharable(String key) {
        this.key = key;
    }

    public Object getValue() {
        synchronized (values) {
            // Returns null when the key was never stored in this process.
            return values.get(key);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
    }

    public static final Creator<Sharable> CREATOR = new Creator<Sharable>() {
        @Override
        public Sharable createFromParcel(Parcel source) {
            return new Sharable(source.readString());
        }

        @Override
        public Sharable[] newArray(int size) {
            return new Sharable[size];
        }
    };
}
