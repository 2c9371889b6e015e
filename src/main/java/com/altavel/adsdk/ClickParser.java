/*
 * Parses a response by returning its toString text unchanged.
 */
package com.altavel.adsdk;

public class ClickParser extends JsonParser<String> {

	@Override
	public Object parse(Object data) {
		return data.toString();
	}

}
