/*
 * Holds the single broadcast event constant, ACTION.
 */
package mobi.oneway.sdk.common.constants;

public enum BroadcastEvent {
    ACTION
}
