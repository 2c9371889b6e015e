/*
 * Names failures of caching work; wrapped in a JsResult, they reach the page by name.
 */
package mobi.oneway.sdk.common.constants;

public enum BufferError {
    NOT_CACHING, ALREADY_CACHING, NO_INTERNET, FILE_IO_ERROR, FILE_NOT_FOUND, JSON_ERROR
}
