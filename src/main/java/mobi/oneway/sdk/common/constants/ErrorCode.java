/*
 * Error codes that JsBridge places in an error JsResult; the page receives them by name.
 */
package mobi.oneway.sdk.common.constants;

public enum ErrorCode {
    JSON_ERROR, METHOD_NOT_FOUND, INVOCATION_FAILED
}
