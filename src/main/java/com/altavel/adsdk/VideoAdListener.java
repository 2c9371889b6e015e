package com.altavel.adsdk;

public interface VideoAdListener {

	/**
	 * 广告加载成功
	 */
	void onVideoAdReady();

	/**
	 * 广告加载失败
	 * @param errMsg
	 */
	void onVideoAdFailed(String errMsg);

	/**
	 * 开始播放广告
	 */
	void onVideoAdStart();

	/**
	 * 播放广告进度
	 * @param total
	 * @param progress
	 */
	void onVideoAdProgress(int total, int progress);

	/**
	 * 直接关闭广告
	 */
	void onVideoAdClose();

	/**
	 * 播放完成
	 */
	void onVideoAdComplete();
}
