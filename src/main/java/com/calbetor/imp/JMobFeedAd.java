package com.calbetor.imp;

import com.calbetor.widget.MonitorView;

import java.util.ArrayList;

/**
 * One feed ad as the app shows it: texts, images, and the view that reports its impression and
 * click (the app lays it over the item and sets its OnFeedListener).
 */
public interface JMobFeedAd {
    String getTitle();

    String getDesc();

    ArrayList<String> getImageUrls();

    /**
     * 1 one image, 2 several images, 3 video.
     */
    int getMaterialType();

    MonitorView getMonitorView();
}
