/*
 * Turns raw content into a parsed object, leaving both types to implementations.
 */
package com.altavel.adsdk.net;

public interface ParseInfo {

	Object parse(Object content);
}
