/*
 * Carries one feed ad's values as plain fields. LooadFeed fills an instance once a response passes
 * rule checks, and the getters return the stored objects themselves, including the image list.
 */
package com.calbetor.feed;

import com.calbetor.imp.JMobFeedAd;
import com.calbetor.imp.JMobFeedVideoAd;
import com.calbetor.video.jmvideoplay.JMobVideoPlayer;
import com.calbetor.widget.MonitorView;

import java.util.ArrayList;

/**
 * One feed ad's texts, images and views; apart from the video player, it is filled through
 * non-public setters and read through the JMobFeedAd/JMobFeedVideoAd getters.
 */
public class JMobFeedData implements JMobFeedAd, JMobFeedVideoAd {
    /**
     * Set only for the video feed slot; for other slots it stays null.
     */
    JMobVideoPlayer videoPlayer;
    String title;
    String desc;
    ArrayList<String> imageUrls;
    /**
     * LooadFeed sets 1 for one image, 2 for two or three images and 3 for video. It stays 0 when
     * there are no images and the slot is not video.
     */
    int materialType;
    /**
     * Its MonitorView also holds a reference back to this object, so each refers to the other.
     */
    MonitorView monitorView;

    void setTitle(String title) {
        this.title = title;
    }

    public void setVideoPlayer(JMobVideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    protected void setDesc(String desc) {
        this.desc = desc;
    }

    protected void setMaterialType(int materialType) {
        this.materialType = materialType;
    }

    protected void setMonitorView(MonitorView monitorView) {
        this.monitorView = monitorView;
    }

    /**
     * Takes a raw ArrayList and stores it into the String-typed field without checking the element
     * types.
     */
    protected void setImageUrls(ArrayList imageUrl) {
        this.imageUrls = imageUrl;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    @Override
    public int getMaterialType() {
        return materialType;
    }

    @Override
    public MonitorView getMonitorView() {
        return monitorView;
    }

    @Override
    public JMobVideoPlayer getVideoPlayer() {
        return videoPlayer;
    }
}
