/*
 * Wraps a call outcome as an optional error enum plus values and renders it as the JSON array sent
 * to the page. isSuccess means only that no error enum was given.
 */
package mobi.oneway.sdk.common.bridge;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 返回给网页的结果: ["OK", 值...] 或 ["ERROR", 错误码, 值...]
 */
public class JsResult {
    private final Enum<?> error;
    private final Object[] values;

    private JsResult(Enum<?> error, Object[] values) {
        this.error = error;
        this.values = values;
    }

    public static JsResult success(Object... values) {
        return new JsResult(null, values);
    }

    public static JsResult error(Enum<?> error, Object... values) {
        return new JsResult(error, values);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public JSONArray toJson() {
        // Example: error(METHOD_NOT_FOUND, "A.b") renders as ["ERROR","METHOD_NOT_FOUND","A.b"].
        JSONArray json = new JSONArray().put(isSuccess() ? "OK" : "ERROR");
        if (!isSuccess()) {
            json.put(error.name());
        }
        for (Object value : values) {
            json.put(wrap(value));
        }
        return json;
    }

    /**
     * 转为JSON值: 枚举取名称, 异常取描述, 数组转JSONArray
     */
    public static Object wrap(Object value) {
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Throwable) {
            return value.toString();
        }
        // Null becomes JSON null; JSONObject.wrap turns collections and arrays into JSONArray and
        // maps into JSONObject.
        return value == null ? JSONObject.NULL : JSONObject.wrap(value);
    }
}
