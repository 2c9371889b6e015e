package mobi.oneway.sdk.example;

import android.app.Activity;
import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.oneway.sdk.bridge.JsBridge;
import mobi.oneway.sdk.webview.WebViewApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The ad web page's part (Robolectric runs no JS): the web view the host hands to WebViewApp. It calls
 * the bridge as the page's JS would (oneway.call) and keeps every script the SDK runs in the page
 * (onewayWebApp.onCallback / onEvent).
 */
public class AdPage extends WebView {
    public final List<String> received = new CopyOnWriteArrayList<>();
    public boolean print;
    private JsBridge bridge;
    private int callbacks;

    public AdPage(Context context) {
        super(context);
    }

    /** An activity shows the page as its content and hands it to the SDK (WebViewApp). */
    public static AdPage show(String url) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        AdPage page = new AdPage(controller.get());
        controller.get().setContentView(page);
        controller.start().resume().visible();
        WebViewApp.create(page, url);
        return page;
    }

    /** Robolectric's web view has no size; a real one fills what its parent gives it. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        setLeft(left);
        setTop(top);
        setRight(right);
        setBottom(bottom);
        return true;
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        if ("oneway".equals(name)) {
            bridge = (JsBridge) object;
        }
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        received.add(script);
        if (print) {
            System.out.println("page <- " + script);
        }
    }

    /** oneway.call(className, method, JSON arguments, callback id); returns the callback script. */
    public String call(String className, String method, Object... args) {
        String id = "cb" + (++callbacks);
        if (print) {
            System.out.println("page -> " + className + "." + method + new JSONArray(Arrays.asList(args)));
        }
        bridge.call(className, method, new JSONArray(Arrays.asList(args)).toString(), id);
        return await("onCallback(\"" + id + "\"");
    }

    /** The result array of a callback script: ["OK", values...] or ["ERROR", code, values...]. */
    public static JSONArray result(String callback) throws JSONException {
        return new JSONArray(callback.substring(callback.indexOf(", ") + 2, callback.length() - 1));
    }

    /** Runs the main looper until a script containing the text reached the page (10 s at most). */
    public String await(String text) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            for (String script : received) {
                if (script.contains(text)) {
                    return script;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new AssertionError("no script with " + text + " in " + received);
    }
}
