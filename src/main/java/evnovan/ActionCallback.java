package evnovan;

import pelmelix.wup.taf.jce.JceStruct;

/**
 * Answer to one command: retCode 0 with a non-null response is success.
 */
public interface ActionCallback {
    void onResponse(int retCode, JceStruct response);
}
