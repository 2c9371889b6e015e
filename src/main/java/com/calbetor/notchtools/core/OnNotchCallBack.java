/*
 * Receives the notch that NotchTools.fitNotch finds, on the UI thread.
 */
package com.calbetor.notchtools.core;

public interface OnNotchCallBack {
    void onNotchReady(NotchProperty notchProperty);
}
