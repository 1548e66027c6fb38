package com.fennolor.sdk.util;

import java.util.Hashtable;
import java.util.regex.Pattern;

public class StringUtil {
	private static final Pattern IPV4 = Pattern.compile("^((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)$");

	/**
	 * A table from key, value pairs; a null value is stored as "" (a Hashtable takes no null).
	 */
	public static Hashtable<String, String> ofTable(String... keyValues) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			table.put(keyValues[i], formatString(keyValues[i + 1]));
		}
		return table;
	}

	public static String formatString(String str) {
		return str == null ? "" : str;
	}

	public static boolean isIP(String str) {
		return str != null && (IPV4.matcher(str).matches() || str.contains(":"));
	}
}
