/*
 * Names the two final states of a request: complete or failed.
 */
package mobi.oneway.sdk.common.constants;

public enum RequestState {
    COMPLETE, FAILED
}
