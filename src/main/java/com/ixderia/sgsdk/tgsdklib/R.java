package com.ixderia.sgsdk.tgsdklib;

public final class R {
    private R(){
    }
}
