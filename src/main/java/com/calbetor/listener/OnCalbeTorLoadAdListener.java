package com.calbetor.listener;

/**
 * Told when an ad's content has been loaded.
 */
public interface OnCalbeTorLoadAdListener {
    void onLoadSuccess();
}
