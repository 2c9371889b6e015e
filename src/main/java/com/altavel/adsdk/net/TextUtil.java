/*
 * Reads an InputStream fully into bytes or a decoded String, and swaps HTML &nbsp; entities for
 * spaces. Failures are printed and give null instead of throwing.
 */
package com.altavel.adsdk.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class TextUtil {

	public static String fallbackText = "???";


	public static byte[] readBytes(InputStream in) {
		byte[] result = null;

		byte[] buffer = new byte[1024];
		int readLen = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Reads 1024-byte chunks until read returns 0 or less; a 1500-byte stream reads 1024, then
		// 476, then ends. An empty stream gives null, not an empty array, and an IOException also
		// gives null, even after data was read. The input stream is not closed here.
		while (true) {
			try {
				if ((readLen = in.read(buffer, 0, 1024)) > 0) {
					baos.write(buffer, 0, readLen);
				} else {
					if (baos.size() > 0)
						result = baos.toByteArray();
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		try {
			baos.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return result;
	}

	public static String readString(InputStream in, String encode) {
		String result = null;
		byte[] bytes = readBytes(in);
		if (bytes == null) {
		} else {
			result = decode(bytes, encode);
		}
		return result;
	}

	public static String decode(byte[] bytes, String encode) {
		String result = null;
		try {
			result = new String(bytes, encode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Replaces each literal &nbsp; with a plain space. info must not be null.
	 */
	public static String replaceNbsp(String info) {
		return info.replaceAll("&nbsp;", " ");
	}
}
