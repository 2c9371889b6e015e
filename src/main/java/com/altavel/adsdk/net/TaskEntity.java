/*
 * Carries one request through the pool: URL, body, mode, parser and listener on the way in, with
 * error and extra data beside them.
 */
package com.altavel.adsdk.net;

import org.apache.http.entity.StringEntity;

public class TaskEntity {

	/**
	 * The mode field holds one of these two values.
	 */
	public static final int mode_GET = 2;
	public static final int mode_POST = 1;

	public ParseInfo parser = null;

	public String baseUrl;

	public String url; // 请求地址

	public int type; // 类型

	public StringEntity entity = null; // http的传值

	public Object extra; // 拓展数据

	public int mode; // 1 POST, 2 GET

	public OnResultListener listener;

	public Object payload = null; // 请求的附带参数

	public ErrorMsg error;

	public static interface OnResultListener {
		void onResult(Object result);

		void onError(Object error);
	}

}
