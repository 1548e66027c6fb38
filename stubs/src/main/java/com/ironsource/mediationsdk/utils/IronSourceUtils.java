package com.ironsource.mediationsdk.utils;

/** Stand-in for ironSource's utilities: the SDK version. */
public class IronSourceUtils {
	public static String getSDKVersion() {
		return "7.9.0";
	}
}
