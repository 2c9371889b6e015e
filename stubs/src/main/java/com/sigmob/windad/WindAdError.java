// Stand-in for the Sigmob ad SDK's error: a numeric code.
package com.sigmob.windad;

public class WindAdError {
    private final int errorCode;

    public WindAdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
