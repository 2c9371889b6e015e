/*
 * Lists ad types, each pairing a key with a short value string; only the value can be read, and
 * feed loading compares a slot id against the video feed value.
 */
package com.calbetor.JMobEnum;

/**
 * 广告类型枚举类
 */
public enum JMobTypeMode {

    JM_TYPE_SPLASH("JM_TYPE_SPLASH","splash"),//开屏广告

    JM_TYPE_BANNER("JM_TYPE_BANNER","banner"),//横幅大图广告

    JM_TYPE_INTERST("JM_TYPE_INTERSTITIAL","interst"),//插屏广告

    JM_TYPE_VIDEO("JM_TYPE_VIDEO","video"),//视频插屏广告

    JM_TYPE_F_VIDEO("JM_TYPE_F_VIDEO","fvideo"),//信息流视频广告

    JM_TYPE_FEED("JM_TYPE_FEED","feed");//文字图片信息流广告


    String value;
    /**
     * Stored by the constructor, but no accessor in this enum returns it.
     */
    String key;

    JMobTypeMode(String key,String value){
        this.value = value;
        this.key = key;
    }

    public String getValue() {
        return value;
    }
}
