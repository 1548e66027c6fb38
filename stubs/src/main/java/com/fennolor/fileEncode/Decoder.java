package com.fennolor.fileEncode;

/** Stand-in for the maker's decoder of its hidden data: decodes nothing. */
public class Decoder {
	public static String decode(String data) {
		return "";
	}
}
