/*
 * Shows a full-screen dialog holding a WebView that loads a landing page URL or given HTML, with
 * an optional Google Play button below it. The HTML and encoding setters must run before the
 * dialog is first shown, because onCreate reads those values once. The session, campaign, case
 * name, download flag and thread count are read only when the page starts a download, which is
 * handed to port.Intent.startDownload.
 */
package mobi.oneway.sdk.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import mobi.oneway.sdk.common.util.Logger;

/**
 * 弹窗WebView: 打开落地页或html, 可带Google Play按钮, 页面中的下载交给 port.Intent.startDownload
 */
public class PopupWebView extends Dialog {
    private final Activity activity;
    private final String url;
    private final boolean showGooglePlayButton;
    private final String appStorePkg;
    private String html;
    private String encoding;
    private String sessionId;
    private String campaignId;
    private boolean okDownload;
    private int threads;
    private String caseName;

    public PopupWebView(Activity activity, String url, boolean showGooglePlayButton, String appStorePkg) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.url = url;
        this.showGooglePlayButton = showGooglePlayButton;
        this.appStorePkg = appStorePkg;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Fully qualified because android.content.Intent is imported under the same simple
                // name. The file name is guessed from the URL, the content disposition and the
                // MIME type.
                mobi.oneway.sdk.port.Intent.startDownload(downloadUrl, caseName, "",
                        URLUtil.guessFileName(downloadUrl, contentDisposition, mimetype),
                        sessionId, campaignId, okDownload, threads);
            }
        });
        // A height of 0 with a weight of 1 lets the page take all the space the button leaves.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // The button appears only when it is requested and a package name is given.
        if (showGooglePlayButton && !TextUtils.isEmpty(appStorePkg)) {
            Button button = new Button(activity);
            button.setText("Google Play");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appStorePkg)));
                    } catch (Exception e) {
                        // Opening the store link fails when no app handles market links; the error
                        // is logged and the dialog stays open.
                        Logger.error("open app store error", e);
                    }
                }
            });
            layout.addView(button);
        }
        setContentView(layout);

        if (TextUtils.isEmpty(html)) {
            webView.loadUrl(url);
        } else {
            // The URL serves as the base, so relative links in the HTML resolve against it; a
            // missing encoding means UTF-8.
            webView.loadDataWithBaseURL(url, html, "text/html", TextUtils.isEmpty(encoding) ? "UTF-8" : encoding, null);
        }
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setOkDownload(boolean okDownload) {
        this.okDownload = okDownload;
    }

    public void setThreads(int threads) {
        this.threads = threads;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }
}
