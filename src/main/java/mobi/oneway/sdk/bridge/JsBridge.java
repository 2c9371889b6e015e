/*
 * Lets page script run static methods that carry JsApi in classes of the port package. call moves
 * the work to UiThread, invoke picks the first method that getMethods yields with a matching name
 * whose arguments convert, and the outcome goes back through WebViewApp's callback with the
 * script's callback id. Arguments arrive as one JSON array string and are checked by count and
 * type in convert. sendEvent pushes events to the page through the same WebViewApp, and only when
 * an instance exists.
 */
package mobi.oneway.sdk.bridge;

import android.webkit.JavascriptInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import mobi.oneway.sdk.common.bridge.JsResult;
import mobi.oneway.sdk.common.constants.ErrorCode;
import mobi.oneway.sdk.common.constants.JsApi;
import mobi.oneway.sdk.common.util.Logger;
import mobi.oneway.sdk.common.util.UiThread;
import mobi.oneway.sdk.webview.WebViewApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页JS调用 mobi.oneway.sdk.port 中 @JsApi 静态方法的桥
 */
public class JsBridge {
    /**
     * Script names a class relative to this package, e.g. "Foo" resolves to
     * mobi.oneway.sdk.port.Foo.
     */
    private static final String PORT_PACKAGE = "mobi.oneway.sdk.port.";

    /**
     * JS: oneway.call(类名, 方法名, JSON参数数组, 回调id); 结果经 onewayWebApp.onCallback 返回
     */
    @JavascriptInterface
    public void call(final String className, final String methodName, final String args, final String callbackId) {
        // Script calls arrive on a WebView thread; the work is handed to UiThread.post, and call
        // returns at once.
        UiThread.post(new Runnable() {
            @Override
            public void run() {
                JsResult result = invoke(className, methodName, args);
                WebViewApp app = WebViewApp.getInstance();
                // When no app instance exists by then, the result is dropped.
                if (app != null) {
                    app.callback(callbackId, result);
                }
            }
        });
    }

    public static JsResult invoke(String className, String methodName, String args) {
        try {
            // Null args means no arguments; malformed args end in JSON_ERROR, which carries the
            // raw text.
            JSONArray params = args == null ? new JSONArray() : new JSONArray(args);
            for (Method method : Class.forName(PORT_PACKAGE + className).getMethods()) {
                // Overloads differ only by whether convert accepts the arguments, e.g. for [5],
                // f(String) is skipped and f(Integer) runs.
                Object[] values = method.isAnnotationPresent(JsApi.class) && method.getName().equals(methodName)
                        ? convert(method.getParameterTypes(), params) : null;
                if (values != null) {
                    // The receiver is null, so a JsApi method has to be static.
                    Object value = method.invoke(null, values);
                    // A method may return its own JsResult, which is passed on unchanged; a void
                    // method yields ["OK"] and any other return yields ["OK", value].
                    if (value instanceof JsResult) {
                        return (JsResult) value;
                    }
                    return method.getReturnType() == void.class ? JsResult.success() : JsResult.success(value);
                }
            }
        } catch (JSONException e) {
            return JsResult.error(ErrorCode.JSON_ERROR, args);
        } catch (ClassNotFoundException | IllegalAccessException e) {
            Logger.warn("No JS API " + className + "." + methodName);
        } catch (InvocationTargetException e) {
            Logger.error("JS API " + className + "." + methodName + " failed", e.getCause());
            return JsResult.error(ErrorCode.INVOCATION_FAILED, className + "." + methodName, e.getCause());
        }
        // Also reached when no method matches the name, the annotation and the arguments.
        return JsResult.error(ErrorCode.METHOD_NOT_FOUND, className + "." + methodName);
    }

    /**
     * JSON参数转为方法参数类型, 不匹配时返回null
     */
    private static Object[] convert(Class<?>[] types, JSONArray params) {
        // The argument count must equal the parameter count exactly; there is no varargs or
        // default handling.
        if (types.length != params.length()) {
            return null;
        }
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object param = params.opt(i);
            // JSON null leaves the slot null, which is accepted only for reference types.
            if (param == JSONObject.NULL) {
                if (types[i].isPrimitive()) {
                    return null;
                }
            } else if (types[i] == Integer.class && param instanceof Number) {
                values[i] = ((Number) param).intValue();
            } else if (types[i].isInstance(param)) {
                values[i] = param;
            } else {
                return null;
            }
        }
        return values;
    }

    /**
     * Does nothing when no WebViewApp instance exists.
     */
    public static void sendEvent(Enum<?> channel, Enum<?> type, Object... params) {
        WebViewApp app = WebViewApp.getInstance();
        if (app != null) {
            app.send(channel, type, params);
        }
    }
}
