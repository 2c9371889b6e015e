package evnovan;

import pelmelix.wup.taf.jce.JceStruct;

/**
 * The transport the host hands to the engine: sends one command and answers through callback.
 */
public interface RequestCallback {
    void sendRequest(int cmdid, JceStruct request, JceStruct expectRsp, ActionCallback callback, long timeout);
}
