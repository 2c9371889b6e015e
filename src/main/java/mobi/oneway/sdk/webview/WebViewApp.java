/*
 * Binds the ad page's WebView to the SDK. The create method registers the context, exposes
 * JsBridge to the page as oneway, restores saved download tasks on the first call in the process,
 * and loads the page. Events and callback results go back to the page as script calls posted to
 * the main thread, as WebView requires.
 */
package mobi.oneway.sdk.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebView;

import mobi.oneway.sdk.bridge.JsBridge;
import mobi.oneway.sdk.common.AppContext;
import mobi.oneway.sdk.common.bridge.JsResult;
import mobi.oneway.sdk.common.util.UiThread;
import mobi.oneway.sdk.core.ActivityHolder;
import mobi.oneway.sdk.utils.download.Downloader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 持有广告网页的WebView: 注入JsBridge("oneway"), 向网页发送事件与回调; 进程中首次创建时恢复保存的下载任务
 */
public class WebViewApp {
    private static WebViewApp instance;
    private final WebView webView;

    private WebViewApp(WebView webView) {
        this.webView = webView;
    }

    public static WebViewApp getInstance() {
        return instance;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public static WebViewApp create(WebView webView, String url) {
        if (webView.getContext() instanceof Activity) {
            ActivityHolder.set((Activity) webView.getContext());
        } else {
            AppContext.set(webView.getContext());
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // Added before loadUrl so the bridge is there when the page loads.
        webView.addJavascriptInterface(new JsBridge(), "oneway");
        // Only the first create call restores tasks; later calls replace the instance without
        // loading tasks again.
        if (instance == null) {
            Downloader.loadTasks();
        }
        instance = new WebViewApp(webView);
        webView.loadUrl(url);
        return instance;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * 事件: onewayWebApp.onEvent([通道, 类型, 参数...])
     */
    public void send(Enum<?> channel, Enum<?> type, Object... params) {
        // For example, send(BUFFER, DOWNLOAD_STARTED, url, 100) builds an array that starts with
        // the names BUFFER and DOWNLOAD_STARTED, followed by each parameter as wrapped by
        // JsResult.wrap.
        JSONArray event = new JSONArray().put(channel.name()).put(type.name());
        for (Object param : params) {
            event.put(JsResult.wrap(param));
        }
        evaluate("window.onewayWebApp.onEvent(" + event + ")");
    }

    public static void report(Enum<?> channel, Enum<?> event) {
        // Events reported before create are dropped.
        if (instance != null) {
            instance.send(channel, event);
        }
    }

    public void callback(String callbackId, JsResult result) {
        // quote turns the id into a JavaScript string literal and escapes any quotes inside it.
        evaluate("window.onewayWebApp.onCallback(" + JSONObject.quote(callbackId) + ", " + result.toJson() + ")");
    }

    private void evaluate(final String script) {
        UiThread.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
