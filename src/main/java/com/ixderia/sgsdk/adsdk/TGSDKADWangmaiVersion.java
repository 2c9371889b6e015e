/*
 * Reports a fixed version string for an ad adapter's interface.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADWangmaiVersion implements ITGSDKAD {
    @Override
    public String version() {
        return "1.8.6";
    }
}
