package com.altavel.adsdk.imp;

/**
 * Callbacks for video ad playback. Every method receives a message string, and onVideoError also
 * carries two integer codes.
 */
public abstract interface OnVideoAdStateListener{
	 /**
     * 播放广告事件
     * @param msg String
     * 
     */
	void onVideoPlay(String msg);
    /**
     * 拉取广告出错
     * @param what int 
     * @param extra int 
     * @param msg String
     * 
     */
    void onVideoError(int what, int extra, String msg);
    /**
     * 广告事件
     * @param msg String
     * 
     */
    void onVideoEvent(String event,String msg);
    /**
     * 视频暂停
     * @param msg String
     * 
     */
    void onVideoPause(String msg);
    /**
     * 视频播放完成
     * @param msg String
     * 
     */
    void onVideoComplete(String msg);
    /**
     * 视频关闭
     * @param msg String
     * 
     */
    void onVideoClose(String msg);
    void onVideoProgress(int current, int total, String msg);
}
