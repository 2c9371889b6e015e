package com.altavel.adsdk.interf;

/**
 * Empty interface that declares no methods and no behaviour.
 */
public interface DeepLinkRule {
}
