package com.altavel.adsdk.interf;

import android.content.Context;

/**
 * Whether a slot may send a request: not after too many failures within the retry interval.
 */
public interface IsSendRequest {
    boolean checkShowLimit(Context context, String adType, String adId);
}
