/*
 * An IOException whose message joins a title and a reason with " : ", so ("A", "B") gives "A : B".
 */
package com.ixderia.sgsdk.tgsdklib.request;

import java.io.IOException;

public class TGHttpException extends IOException {
    public TGHttpException(String msg, String reason) {
        super(msg + " : " + reason);
    }

}
