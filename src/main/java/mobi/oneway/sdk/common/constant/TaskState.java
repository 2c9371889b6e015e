/*
 * Names the states of a task; JsResult.wrap would send any of them by name.
 */
package mobi.oneway.sdk.common.constant;

public enum TaskState {
    INIT, STARTED, PROGRESS, WAITING, PAUSED, COMPLETED, ERROR, CANCELED, WARNED
}
