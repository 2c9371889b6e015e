package com.ixderia.sgsdk.tgsdklib;

import java.util.Map;

/**
 * @brief SDKService 返回结果的回调
 *
 */
public interface TGSDKServiceResultCallBack {

	
	// 成功回调
	public void onSuccess(Object object, Map<String, String> params);
	
	// 失败回调
	public void onFailure(Object object, String msg);
}
