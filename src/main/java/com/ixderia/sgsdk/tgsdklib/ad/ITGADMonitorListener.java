package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * Monitoring callbacks. Fetch failure and completion also carry the scene; the award callback
 * carries a withhold flag and data instead.
 */
public interface ITGADMonitorListener {
	/***
	 * called when AD can not be fetched<br/>
	 * 当广告无法获取的时候，此接口将会被调用<br/>
	 * @param ad   Name of AD
	 */
	void onADFetchFailed(String scene,String ad);

	/***
	 * called when award AD is completed<br/>
	 * 奖励广告完成后调用此接口
	 */
	void onADAward(boolean withhold, String data);
	
	/***
	 * called when AD is completed<br/>
	 * 广告已完成后调用此接口
	 * @param adid   Name of AD SDK<br/>广告SDK的名称
	 */
	void onADComplete(String scene,String adid);

	/***
	 * called when AD is skipped<br/>
	 * 广告被用户跳过
	 * @param adid   Name of AD SDK<br/>广告SDK的名称
	 */
	void onADSkip(String adid);
	
}
