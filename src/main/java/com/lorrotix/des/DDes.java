/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, using one shared static
 * key. getEncString turns UTF-8 text into cipher bytes and then into text through DBase64, and
 * getDesString reverses those steps. Each failure is printed and returned as an empty string or
 * null rather than thrown.
 */
package com.lorrotix.des;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DDes {
	/**
	 * Built once when the class loads and used by both cipher methods.
	 */
	public static Key key = getKey("YOUR_DES_KEY");

	/**
	 * Takes the first 8 bytes of the string in the platform default charset and pads a shorter
	 * string with zero bytes, so "abc" gives a, b, c and five zeros.
	 */
	public static Key getKey(String strKey) {
		Key key = null;
		try {
			byte[] arrBTmp = strKey.getBytes();
			byte[] arrB = new byte[8];

			for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
				arrB[i] = arrBTmp[i];
			}

			key = new SecretKeySpec(arrB, "DES");
		} catch (Exception e) {
			e.printStackTrace();
			key = null;
		}
		return key;
	}

	public static String getEncString(String strMing) {
		String strMi = "";
		byte[] byteMi = null;
		byte[] byteMing = null;
		try {
			byteMing = strMing.getBytes("UTF8");
			byteMi = getEncCode(byteMing);
			strMi = new String(DBase64.encode(byteMi));
		} catch (Exception e) {
			e.printStackTrace();
			strMi = "";
		}
		return strMi;
	}

	public static String getDesString(String strMi) {
		byte[] byteMing = null;
		byte[] byteMi = null;
		String strMing = "";
		try {
			byteMi = DBase64.decode(strMi);
			byteMing = getDesCode(byteMi);
			strMing = new String(byteMing, "UTF8");
		} catch (Exception e) {
			e.printStackTrace();
			strMing = "";
		}
		return strMing;
	}

	private static byte[] getEncCode(byte[] byteS) {
		byte[] byteFina = null;
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byteFina = cipher.doFinal(byteS);
		} catch (Exception e) {
			e.printStackTrace();
			byteFina = null;
		}
		return byteFina;
	}

	private static byte[] getDesCode(byte[] byteD) {
		Cipher cipher;
		byte[] byteFina = null;
		try {
			cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byteFina = cipher.doFinal(byteD);
		} catch (Exception e) {
			e.printStackTrace();
			byteFina = null;
		}
		return byteFina;
	}
}
