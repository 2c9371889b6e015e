package evnovan;

import pelmelix.wup.taf.jce.JceStruct;

/**
 * Answer of AdReporter.sendRequest; response is null unless retCode is 0.
 */
public interface ResultCallback {
    void onFinish(int seqNo, int responseCmdId, int retCode, int dataRetCode, JceStruct response);
}
