/*
 * Holds an error code with its message; toString joins both into one line.
 */
package com.altavel.adsdk.net;

public class ErrorMsg {

	public int errorCode; // 错误返回码

	public String message; // 错误提示

	@Override
	public String toString() {
		return "errorCode : " + errorCode + " || errorMsg : " + message;
	}
}
