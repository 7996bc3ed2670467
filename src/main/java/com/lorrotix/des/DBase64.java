package com.lorrotix.des;

import android.util.Base64;

/**
 * URL-safe Base64 without line breaks, so an encoded value can also serve as a file name.
 */
public class DBase64 {
	private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

	/**
	 * The result is bytes, not a String, and padding is kept.
	 */
	public static byte[] encode(byte[] data) {
		return Base64.encode(data, FLAGS);
	}

	/**
	 * Expects the URL-safe alphabet; malformed input throws IllegalArgumentException.
	 */
	public static byte[] decode(String data) {
		return Base64.decode(data, FLAGS);
	}
}
