/*
 * The launch intent's extras become fields: package, app name, the tracker lists, the retry count
 * and the two URLs. A download packs these into a Record, stores it through DatabaseUtils, and
 * starts DownloadService with action "b" and the record's id. It also saves the install and
 * activation trackers under the package name in PreferencesHelper. Links the page loads later pass
 * through the same open check as the first URL.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;

/**
 * The ad's landing page inside the app. The deep link ("dplink") is tried first, then a URL of
 * another scheme goes to the app that handles it (both send the "kt" wake-up trackers); an APK URL,
 * from the start or from the page, is downloaded by DownloadService; anything else is shown here.
 */
public class AdActivity extends Activity implements DownloadListener {
    private WebView webView;
    private String packageName;
    private String appName;
    private ArrayList<String> downSuccUrls;
    private ArrayList<String> installSuccUrls;
    private ArrayList<String> appActiveUrls;
    private ArrayList<String> ktUrls;
    private int downloadTimes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        packageName = intent.getStringExtra("pkg");
        appName = intent.getStringExtra("appname");
        downSuccUrls = list(intent, "downsucc ");
        installSuccUrls = list(intent, "installsucc");
        appActiveUrls = list(intent, "appactive");
        ktUrls = list(intent, "kt");
        downloadTimes = intent.getIntExtra("dtimes", 0);
        String url = intent.getStringExtra("url");
        String deepLink = intent.getStringExtra("dplink");
        // The && binds before the ||, so the activity finishes when a deep link exists and an app
        // took it, when there is no URL, or when open handled the URL. Example: with no app for
        // the deep link and an https page URL, wakeUp returns false, open returns false, and the
        // page is shown.
        if (!Utils.isEmpty(deepLink) && wakeUp(deepLink) || Utils.isEmpty(url) || open(url)) {
            finish();
            return;
        }
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Returning true keeps the WebView from loading the link, so schemes and APK URLs go to
        // open instead; plain pages load in place.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                return open(link);
            }
        });
        webView.setDownloadListener(this);
        setContentView(webView);
        webView.loadUrl(url);
    }

    /**
     * Missing extras become empty lists, so ktUrls.isEmpty() and listToString never get null.
     */
    private static ArrayList<String> list(Intent intent, String key) {
        ArrayList<String> list = intent.getStringArrayListExtra(key);
        return list == null ? new ArrayList<String>() : list;
    }

    /**
     * Opens a URL that is no page: another scheme in its app, an APK by download. False for a page.
     */
    private boolean open(String url) {
        String scheme = Uri.parse(url).getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            wakeUp(Utils.formatSchemeUrl(url));
            // True even when no app took the URL, so such a link is never loaded as a page.
            return true;
        }
        if (Utils.isDownloadUrl(url)) {
            download(url);
            return true;
        }
        return false;
    }

    private boolean wakeUp(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // With no app for the intent, nothing starts and no wake-up tracker is sent.
        if (!Utils.canHandleIntent(this, intent)) return false;
        // The context may be finishing right after this, so the target starts in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The wake-up trackers are sent only after the activity has been started.
        if (!ktUrls.isEmpty()) new ReportRule.Builder().setUrls(ktUrls).build().report();
        return true;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        download(url);
    }

    private void download(String url) {
        Record record = new Record();
        record.setDownloadUrl(url);
        record.setPackageName(packageName);
        record.setAppName(appName);
        record.setDownloadedReportUrls(Utils.listToString(downSuccUrls));
        record.setInstallSuccUrls(Utils.listToString(installSuccUrls));
        record.setAppActiveUrls(Utils.listToString(appActiveUrls));
        // Stored under the package name, apart from the database record, so they can be looked up
        // by package.
        PreferencesHelper prefs = PreferencesHelper.getInstance(this);
        prefs.saveInstallSuccUrls(packageName, record.getInstallSuccUrls());
        prefs.saveAppActiveUrls(packageName, record.getAppActiveUrls());
        Intent service = new Intent(getApplicationContext(), DownloadService.class);
        service.putExtra("action", "b");
        // InsertRecord returns the id the service later loads the record by.
        service.putExtra("id", DatabaseUtils.insertRecord(this, record));
        service.putExtra("dtimes", downloadTimes);
        getApplicationContext().startService(service);
        Utils.showToast(this, "正在下载中...请稍候!");
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's history first and only leaves when there is none; webView
        // is null when onCreate finished early.
        if (webView != null && webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) webView.destroy();
        super.onDestroy();
    }
}
