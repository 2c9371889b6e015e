/*
 * Channel names; JsBridge.sendEvent takes an enum like these as its channel.
 */
package mobi.oneway.sdk.common.constants;

public enum EventChannel {
    HTTP, UNIT, BUFFER, BROADCAST
}
