package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * Display callbacks for ads. Every method receives the scene and the ad SDK name.
 */
public interface ITGADListener {
	/***
	 * called when AD is shown successfully<br/>
	 * 当广告展示成功后调用此接口<br/>
	 * @param sdk    Name of AD SDK<br/>广告SDK的名称
	 */
	void onShowSuccess(String scene,String sdk);
	/***
	 * called when AD failed to show<br/>
	 * 广告展示失败时调用此接口
	 * @param sdk   Name of AD SDK<br/>广告SDK的名称
	 */
	void onShowFailed(String scene,String sdk,String error);
	
	/***
	 * called when AD is clicked<br/>
	 * 当广告点击后调用此接口
	 * @param sdk    Name of AD SDK<br/>广告SDK的名称
	 */
	void onADClick(String scene,String sdk);
	
	/***
	 * called when AD is closed<br/>
	 * 广告被关闭后调用此接口
	 * @param sdk    Name of AD SDK<br/>广告SDK的名称
	 */
	void onADClose(String scene,String sdk,boolean isFullShow);
}
