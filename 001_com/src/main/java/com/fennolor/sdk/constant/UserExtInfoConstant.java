package com.fennolor.sdk.constant;

/**
 * The game's extra user info, sent with the SDK's requests.
 */
public class UserExtInfoConstant {
	private static String userAuanyExtInfoStr = "";

	public static String getUserAuanyExtInfoStr() {
		return userAuanyExtInfoStr;
	}

	public static void setUserAuanyExtInfoStr(String extInfo) {
		userAuanyExtInfoStr = extInfo == null ? "" : extInfo;
	}
}
