package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * Display callbacks for ads. Every method receives the ad SDK name and a request string.
 */
public interface ITGADListener {
	/***
	 * called when AD is shown successfully<br/>
	 * 当广告展示成功后调用此接口<br/>
	 * @param adid   Name of AD SDK<br/>广告SDK的名称
	 */
	void onShowSuccess(String adid,String request);
	/***
	 * called when AD failed to show<br/>
	 * 广告展示失败时调用此接口
	 * @param adid  Name of AD SDK<br/>广告SDK的名称
	 */
	void onShowFailed(String adid,String request,String error);
	
	/***
	 * called when AD is clicked<br/>
	 * 当广告点击后调用此接口
	 * @param adid   Name of AD SDK<br/>广告SDK的名称
	 */
	void onADClick(String adid,String request);
	
	/***
	 * called when AD is closed<br/>
	 * 广告被关闭后调用此接口
	 * @param adid   Name of AD SDK<br/>广告SDK的名称
	 */
	void onADClose(String adid,String request,boolean isFullShow);
}
