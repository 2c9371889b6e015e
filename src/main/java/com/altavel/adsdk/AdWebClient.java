/*
 * Handles web view events for ad banners. Page finish and page start are relayed to a
 * WZAdWebViewCallback, and a page start at any URL other than about:blank is treated as a click. A
 * click is reported first. An http or https link then either starts an APK download through a
 * service backed by a database record, or opens AdActivity with the ad's URLs and extras. The ad
 * set through setAd supplies those URLs, so AdView updates it before each load.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.Utils;

public class AdWebClient extends WebViewClient {
	/**
	 * The ad whose click URLs and extras are used; it must be set before a click, because
	 * onPageStarted reads it.
	 */
	private AdEntity ad;
	private Context context;
	public WZAdWebViewCallback callback;

	public void setAd(AdEntity ad) {
		this.ad = ad;
	}

	public AdWebClient(Context con) {
		this.context = con;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (callback != null) {
			callback.onPageLoaded(view);
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// A link in the ad is its click, handled in onPageStarted; the ad's view keeps the ad
		onPageStarted(view, url, null);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Starts at about:blank are ignored, so they neither trigger a reload nor count as clicks.
		if (url.equals("about:blank")) {
			return;
		}
		if (callback != null) {
			// The callback hears of the click first; in AdView this schedules an immediate new ad
			// load.
			callback.onAdReady();
		}
		try {

			// 开始打开链接
			ReportRule.Builder rule = new ReportRule.Builder();
			rule.setUrls(ad.clickUrls)
					.setReportType(524)
					.setExtras(Utils.getScreenWidth(context), Utils.getScreenHeight(context),
							Utils.getViewLocation(view))
					.build().report();

			Uri uri = Uri.parse(url);

			// A URL with no scheme throws here and is only printed, after the click was already
			// reported; schemes other than http and https get no further action.
			String scheme = uri.getScheme().toLowerCase();
			if (scheme.equals("http") || scheme.equals("https")) {
				String path = uri.getPath().toLowerCase();
				// A path ending in .apk, or any URL that Utils.isDownloadUrl accepts, is treated
				// as a download; the ad is cloned so the landing page can be replaced without
				// changing the shared ad.
				if (path.endsWith(".apk") || Utils.isDownloadUrl(url)) {

					try {
						AdEntity apkAd = (AdEntity) ad.clone();
						apkAd.landingPage = url;
						long id = createDownloadRecord(context, apkAd);
						Intent intent = new Intent(
								context.getApplicationContext(),
								DownloadService.class);
						intent.putExtra("action", "b");
						intent.putExtra("id", id);
						intent.putExtra("dtimes", ad.downloadTimes);
						// startService returns null when the service cannot be found, so the same
						// request is then sent to gdService.
						if (context.getApplicationContext().startService(intent) == null) {
							intent = new Intent(
									context.getApplicationContext(),
									gdService.class);
							intent.putExtra("action", "b");
							intent.putExtra("id", id);
							intent.putExtra("dtimes", ad.downloadTimes);
							context.getApplicationContext()
									.startService(intent);
						}

					} catch (Throwable t) {
						Log.d(getClass().getName(), "start download err.", t);
					}
					// The toast is shown even when starting the download failed.
					Utils.showToast(context, "正在下载中...请稍候!");

				} else {
					// Other links open AdActivity with the URL; the optional URL lists and texts
					// are added only when present.
					Intent intent = new Intent(context, AdActivity.class);
					intent.putExtra("st", ad.showType);

					intent.putExtra("url", url);
					if (!TextUtils.isEmpty(ad.deepLink)) {
						intent.putExtra("dplink", ad.deepLink);
					}
					if (!ad.downSuccUrls.isEmpty()) {
						intent.putExtra("downsucc ", ad.downSuccUrls);
					}
					if (!ad.installSuccUrls.isEmpty()) {
						intent.putExtra("installsucc", ad.installSuccUrls);
					}
					if (!ad.appActiveUrls.isEmpty()) {
						intent.putExtra("appactive", ad.appActiveUrls);
					}
					if (ad.ktUrls.size() > 0) {
						intent.putExtra("kt", ad.ktUrls);
					}
					if (!Utils.isEmpty(ad.extraText)) {
						intent.putExtra(ParserTags.adType, ad.extraText);
					}
					intent.putExtra("dtimes", ad.downloadTimes);
					context.startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onPageStarted(view, url, favicon);
	}

	/**
	 * Stores the ad's download details as a Record and returns the new row id, which is passed to
	 * the service as "id". Install and app-active URLs are also saved in preferences under the
	 * package name, only when the joined lists are non-empty; errors there are ignored.
	 */
	public long createDownloadRecord(Context context, AdEntity ad) {
		Record record = new Record();
		record.setDownloadUrl(ad.landingPage);
		record.setPackageName(ad.packageName);
		record.setClickNames(Utils.listToString(ad.clickNames));
		record.setInstallAction(ad.installAction);
		record.setDownloadedReportUrls(Utils.listToString(ad.downSuccUrls));
		try {
			if( !Utils.isEmpty(Utils.listToString(ad.installSuccUrls))){
				PreferencesHelper.getInstance(context).saveInstallSuccUrls(record.getPackageName(), Utils.listToString(ad.installSuccUrls));
				record.setInstallSuccUrls(Utils.listToString(ad.installSuccUrls));
			}
			if( !Utils.isEmpty(Utils.listToString(ad.appActiveUrls))){
				PreferencesHelper.getInstance(context).saveAppActiveUrls(record.getPackageName(), Utils.listToString(ad.appActiveUrls));
				record.setAppActiveUrls(Utils.listToString(ad.appActiveUrls));
			}
		}catch (Throwable t){

		}
		record.setMd5(ad.md5Hash);
		record.setShowInterval(ad.showInterval);
		record.setReportType(ad.reportType);
		record.setAppName(ad.appName);
		record.setIconUrl(ad.appIcon);
		return DatabaseUtils.insertRecord(context, record);
	}
}
