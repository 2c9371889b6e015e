package com.calbetor.listener;

/** Told each tracker URL that was sent with success, as the ad listed it. */
public interface OnSendReportListener {
    void onReportSent(String url);
}
