package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * Preload callbacks. Generic success and failure are reported separately from the type-specific
 * loaded events for interstitial, interstitial video and award video ads.
 */
public interface ITGPreloadListener {
	/***
	 * called when AD preload succeeded<br/>
	 * 广告预加载成功后调用此接口<br/>
	 * @param adid   Name of AD SDK<br/>广告SDK的名称
	 */
	void onPreloadSuccess(String adid);
	/***
	 * result of AD failed<br/>
	 * 广告调用失败
	 * @param adid    Name of AD SDK<br/>广告SDK的名称
	 * @param errmsg  error description<br/>错误信息描述
	 */
	void onPreloadFailed(String adid,String errmsg);

	/***
	 * call when interstitial ad loaded...<br/>
	 * 当插播广告load成功后调用此接口
	 * @param adid    Name of AD SDK<br/>广告SDK的名称
	 */
	void onInterstitialLoaded(String adid);
	/***
	 * call when interstitial video ad loaded...<br/>
	 * 当插播视频广告加载成功后调用此接口
	 * @param adid   Name of AD SDK<br/>广告SDK的名称
	 */
	void onInterstitialVideoLoaded(String adid);

	/***
	 * called when award video AD is loaded<br/>
	 * 当奖励视频广告加载成功后调用此接口<br/>
	 * @param adid   Name of AD SDK<br/>广告SDK的名称
	 */
	void onAwardVideoLoaded(String adid);
}
