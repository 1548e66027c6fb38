package com.fennolor.sdk.util;

/**
 * Account show types, as the SDK server reports them, and their icons.
 */
public class AccountType {
	public static final int GUEST = 1;
	public static final int FENNOLOR = 2;
	public static final int FACEBOOK = 1004;
	public static final int GOOGLE = 1005;
	public static final int VK = 1006;
	public static final int LINE = 1012;
	public static final int TWITTER = 1014;
	public static final int GOOGLE_GAME = 1018;

	/**
	 * The name of the drawable shown for an account of this show type.
	 */
	public static String getShowTypeIcon(int showType) {
		switch (showType) {
			case GUEST:
				return "zl_sdk_switch_account_guest_icon";
			case FACEBOOK:
				return "zl_sdk_switch_account_facebook_icon";
			case GOOGLE:
				return "zl_sdk_switch_account_google_icon";
			case GOOGLE_GAME:
				return "zl_sdk_switch_account_google_game_icon";
			case VK:
				return "zl_sdk_switch_account_vk_icon";
			case LINE:
				return "zl_sdk_switch_account_line_icon";
			case TWITTER:
				return "zl_sdk_switch_account_twitter_icon";
			default:
				return "zl_sdk_account_fennolor_icon";
		}
	}
}
