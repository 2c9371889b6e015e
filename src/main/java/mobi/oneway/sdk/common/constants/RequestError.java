/*
 * Holds the single request error constant for failed header mapping.
 */
package mobi.oneway.sdk.common.constants;

public enum RequestError {
    MAPPING_HEADERS_FAILED
}
