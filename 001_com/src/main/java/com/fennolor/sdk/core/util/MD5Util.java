/*
 * Computes MD5 digests of strings, either as 16 raw bytes or as a 32-character lowercase hex
 * string. The hex form is built two characters per byte from the hexDigits table. Failures are
 * logged and give null instead of throwing.
 */
package com.fennolor.sdk.core.util;

import android.util.Log;

import java.security.MessageDigest;

public class MD5Util {

	private static final String TAG = "MD5Util";

	private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	private static String byteArrayToHexString(byte[] b) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			hexString.append(byteToHexString(b[i]));
		}

		return hexString.toString();
	}

	private static String byteToHexString(byte b) {
		// Java bytes are signed, so negatives are shifted into 0..255. For example, -1 becomes
		// 255, giving d1 15 and d2 15, which is "ff"; 10 gives "0a".
		int n = b;
		if (n < 0) {
			n += 256;
		}

		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}

	public static String MD5Encode(String origin, String charSet) {
		String resultString = null;
		try {
			resultString = new String(origin);
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null or empty charSet encodes with the platform default charset. An unknown
			// charset name throws UnsupportedEncodingException, which the catch turns into a null
			// result, as it does for a null origin.
			if (charSet == null || "".equals(charSet)) {
				resultString = byteArrayToHexString(md.digest(resultString
						.getBytes()));
			} else {
				resultString = byteArrayToHexString(md
						.digest(resultString.getBytes(charSet)));
			}
		} catch (Exception e) {
			Log.w(TAG, "MD5Encode exists exception", e);
		}
		return resultString;
	}

	/**
	 * Encodes with the platform default charset. A null origin makes the String constructor throw,
	 * which ends as a null result.
	 */
	public static byte[] MD5EncodeBytes(String origin) {
		byte[] result = null;
		try {
			result = new String(origin).getBytes();
			MessageDigest md = MessageDigest.getInstance("MD5");
			result = md.digest(result);
		} catch (Exception e) {
			Log.w(TAG, "MD5EncodeBytes exists exception", e);
			result = null;
		}
		return result;
	}
}
