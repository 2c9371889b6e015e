package com.altavel.adsdk.interf;

/**
 * Declares no methods, so implementing it adds no behaviour.
 */
public abstract interface ChangeHtml {
}
