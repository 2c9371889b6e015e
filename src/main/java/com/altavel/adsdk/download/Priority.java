package com.altavel.adsdk.download;

/**
 * Order in which waiting requests start.
 */
public enum Priority {
    LOW, NORMAL, HIGH
}
