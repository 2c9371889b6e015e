/*
 * Names the two confirm events: a download confirmation shown or closed.
 */
package mobi.oneway.sdk.common.constants;

public enum ConfirmEvent {
    DOWNLOAD_CONFIRM_SHOWN, DOWNLOAD_CONFIRM_CLOSED
}
