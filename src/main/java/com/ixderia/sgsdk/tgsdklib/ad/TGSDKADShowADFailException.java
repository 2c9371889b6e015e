/*
 * A checked exception that only carries a message string.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

public class TGSDKADShowADFailException extends Exception {
    public TGSDKADShowADFailException(String msg) {
        super(msg);
    }
}
