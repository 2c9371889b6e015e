package com.altavel.adsdk.interf;

import android.content.Context;

import com.altavel.adsdk.AdEntity;

/**
 * Whether an ad may be shown, its deep link and landing page considered.
 */
public interface DeepLinkRule {
    boolean checkAdValid(Context context, AdEntity entity);
}
