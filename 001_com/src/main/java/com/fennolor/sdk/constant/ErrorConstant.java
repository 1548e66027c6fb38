/*
 * Maps known retcodes to string resource names; GetErrorDesc looks the name up through FennoLorSDK
 * and falls back to the server message.
 */
package com.fennolor.sdk.constant;

import com.fennolor.sdk.plugin.FennoLorSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * The text shown for a server retcode: the string resource that names the code, else the
 * server's own message.
 */
public class ErrorConstant {
	/**
	 * Filled once in the static block and only read afterwards.
	 */
	private static final Map<String, String> ERROR_STRINGS = new HashMap<String, String>();

	static {
		ERROR_STRINGS.put("10004", "token_invalid");
		ERROR_STRINGS.put("10038", "sig_invalid");
		ERROR_STRINGS.put("10071", "account_not_exist");
		ERROR_STRINGS.put("10101", "account_forbid_login");
		ERROR_STRINGS.put("10146", "version_out_of_date");
		ERROR_STRINGS.put("10170", "bind_account_already_existed");
		ERROR_STRINGS.put("10212", "account_already_delete");
		ERROR_STRINGS.put("10213", "receipt_check_invalid");
		ERROR_STRINGS.put("10216", "receipt_match_other_billid");
		ERROR_STRINGS.put("10219", "receipt_bid_not_match_current_appid");
	}

	public static String GetErrorDesc(String retcode, String serverMsg) {
		String name = ERROR_STRINGS.get(retcode);
		// An unknown retcode gives "" here, as does a resource lookup yielding "", so either way
		// the server message is used; a null server message ends as "".
		String desc = name == null ? "" : FennoLorSDK.getResourceString(name);
		if (desc.isEmpty()) {
			desc = serverMsg == null ? "" : serverMsg;
		}
		return desc;
	}
}
