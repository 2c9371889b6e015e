/*
 * A checked exception that carries only a detail message.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

public class TGSDKADFetchFailException extends Exception {

    public TGSDKADFetchFailException(String detailMessage) {
        super(detailMessage);
    }
}
