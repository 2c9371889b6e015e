/*
 * Sends the SDK's HTTP GET and POST requests through one lazily created, shared Apache HttpClient.
 * Its pooled, thread-safe connection manager lets worker threads call it at the same time. The
 * constructor fixes the pool limits, timeouts, protocol settings and user agent once. post and get
 * then add the SDK headers, execute, and hand back the response body stream only for status 200.
 * On any other status the request is aborted and null is returned, while IOExceptions from execute
 * reach the caller. The caller owns a returned stream and must consume or close it to release the
 * pooled connection.
 */
package com.altavel.adsdk.net;

import android.text.TextUtils;

import com.altavel.adsdk.AppInfo;
import com.altavel.adsdk.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpManager {
	private HttpClient httpClient;

	private static HttpManager instance = null;
	private int bufferSize = 8192;

	/**
	 * Synchronized so that concurrent first calls still build only one client; later calls reuse
	 * it.
	 */
	public static synchronized HttpManager getInstance() {
		if (instance == null)
			instance = new HttpManager();
		return instance;
	}

	private HttpManager() {
		httpClient = null;
		BasicHttpParams params = new BasicHttpParams();
		ConnManagerParams.setTimeout(params, TimeOutSetting.CONNECT_TIME_OUT);
		ConnManagerParams.setMaxConnectionsPerRoute(params,
				new ConnPerRouteBean(10));
		// Ten per route but three in total, so at most three requests are open at once across all
		// hosts.
		ConnManagerParams.setMaxTotalConnections(params,
				TimeOutSetting.MAX_ROUTE);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpClientParams.setRedirecting(params, true);
		// The user agent is read only here, so one set after the first getInstance call never
		// reaches the client.
		if (!TextUtils.isEmpty(DeviceInfo.userAgent))
			HttpProtocolParams.setUserAgent(params, DeviceInfo.userAgent);
		HttpConnectionParams.setSoTimeout(params, TimeOutSetting.READ_TIME_OUT);
		HttpConnectionParams.setConnectionTimeout(params,
				TimeOutSetting.CONNECT_TIME_OUT);
		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpConnectionParams.setSocketBufferSize(params, bufferSize);
		HttpProtocolParams.setUseExpectContinue(params, true);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		httpClient = new DefaultHttpClient(cm, params);
		// These client-level values replace the 15-second socket and connect timeouts above with 5
		// seconds; the 15-second wait for a pooled connection from ConnManagerParams.setTimeout
		// stays.
		httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT,
				5000);
		httpClient.getParams().setIntParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
	}

	public InputStream post(String url, StringEntity entity) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("U-Version", "60104");
		httpPost.setHeader("U-Pkg", AppInfo.packageName);
		httpPost.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setHeader("Connection", "close");
		// Turns off Expect: 100-continue for this request, overriding the client-wide true set in
		// the constructor; get does the same.
		httpPost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
		if (entity != null) {
			httpPost.setEntity(entity);
		}
		HttpResponse response = httpClient.execute(httpPost);
		InputStream in = null;
		// A non-200 reply yields null rather than an exception, so callers must check for null.
		if (response.getStatusLine().getStatusCode() == 200) {
			in = response.getEntity().getContent();
		} else {
			abortRequest(httpPost);
		}
		return in;
	}

	public InputStream get(String url) throws IOException {
		// Curly braces are percent-encoded first because HttpGet's URI parsing rejects them as
		// illegal characters.
		HttpGet httpGet = new HttpGet(HttpUtil.encodeBraces(url));
		httpGet.setHeader("U-Version", "60104");
		httpGet.setHeader("U-Pkg", AppInfo.packageName);
		httpGet.setHeader("Connection", "close");
		httpGet.getParams().setBooleanParameter("http.protocol.expect-continue", false);
		HttpResponse response = httpClient.execute(httpGet);
		InputStream in = null;
		if (response.getStatusLine().getStatusCode() == 200) {
			in = response.getEntity().getContent();
		} else {
			abortRequest(httpGet);
		}
		return in;
	}

	/**
	 * Aborting drops the connection without reading the unwanted body, then expired pooled
	 * connections are closed.
	 */
	private void abortRequest(HttpRequestBase method) {
		if (method != null) {
			method.abort();
		}
		if (httpClient != null) {
			httpClient.getConnectionManager().closeExpiredConnections();
		}
	}

	private interface TimeOutSetting {
		/**
		 * 链接超时，单位毫秒
		 */
		int CONNECT_TIME_OUT = 15 * 1000;
		/**
		 * 读数据超时，单位毫秒
		 */
		int READ_TIME_OUT = 15 * 1000;

		/**
		 * 连接池最大连接总数
		 */
		int MAX_ROUTE = 3;
	}
}
