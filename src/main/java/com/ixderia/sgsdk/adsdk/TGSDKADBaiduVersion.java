/*
 * Supplies the fixed version string that TGSDKADBaidu inherits for ITGSDKAD.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADBaiduVersion implements ITGSDKAD {

    @Override
    public String version() {
        return "1.8.6";
    }

}
