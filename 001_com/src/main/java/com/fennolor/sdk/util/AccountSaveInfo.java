/*
 * Keeps the accounts as a JSON array of JSON-object strings under zl_accounts. Each read parses
 * the whole array anew, and each change reads it, edits it and writes it back with apply. Order
 * carries meaning: saveAccountInfo puts its account at index 0, and getCurAccount returns index 0.
 * Accounts are matched by an AccountKey built from usertype and userid.
 */
package com.fennolor.sdk.util;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The saved accounts, the current one first, with the signature and other local values, kept in
 * the SDK's SharedPreferences. Each account is a map with the keys the server sends: userid, token,
 * usertype, showname, showtype, and others.
 */
public class AccountSaveInfo {
	private static final String KEY_ACCOUNTS = "zl_accounts";
	private static final String KEY_SIGNATURE = "zl_signature";
	private static final String KEY_SIGN_LIFE = "zl_sign_life";

	private SharedPreferences mPreferences;
	/**
	 * Held only in memory, so each new instance starts logged out.
	 */
	private boolean mIsLogined = false;

	public AccountSaveInfo(SharedPreferences preferences) {
		mPreferences = preferences;
	}

	/**
	 * Later reads and writes use only the new preferences.
	 */
	public void reSetSharedPreferences(SharedPreferences preferences) {
		mPreferences = preferences;
	}

	public boolean isLogined() {
		return mIsLogined;
	}

	public void setIsLogined(boolean isLogined) {
		mIsLogined = isLogined;
	}

	public String getSaveSignature() {
		return mPreferences.getString(KEY_SIGNATURE, "");
	}

	public String getSaveSignLife() {
		return mPreferences.getString(KEY_SIGN_LIFE, "");
	}

	public void saveSignature(String signature, String signLife) {
		mPreferences.edit().putString(KEY_SIGNATURE, StringUtil.formatString(signature)).putString(KEY_SIGN_LIFE, StringUtil.formatString(signLife)).apply();
	}

	public String getLocalSaveInfo(String key) {
		return mPreferences.getString(key, "");
	}

	public void saveLocalInfo(String key, String value) {
		mPreferences.edit().putString(key, value).apply();
	}

	/**
	 * Saves the account as the current one and returns its key.
	 */
	public AccountKey saveAccountInfo(int userType, Map<String, String> accountMap) {
		// Copied so that adding usertype does not change the caller's map.
		Map<String, String> account = new HashMap<String, String>(accountMap);
		// The parameter overrides any usertype already in the map, so the stored map and the
		// returned key agree.
		account.put("usertype", String.valueOf(userType));
		AccountKey key = keyOf(account);
		List<Map<String, String>> accounts = readAccounts();
		// Any entry with the same key is dropped before insertion, which keeps keys unique: with
		// [A, B] saved, saving B gives [B, A].
		accounts.removeIf(saved -> key.equals(keyOf(saved)));
		accounts.add(0, account);
		writeAccounts(accounts);
		return key;
	}

	public void removeAccountType(AccountKey key) {
		List<Map<String, String>> accounts = readAccounts();
		// Every entry with that key is removed; a null key matches none, but the list is still
		// written back.
		accounts.removeIf(saved -> keyOf(saved).equals(key));
		writeAccounts(accounts);
	}

	/**
	 * The saved accounts, the current one first.
	 */
	public List<AccountKey> getAccountKeys() {
		List<AccountKey> keys = new ArrayList<AccountKey>();
		for (Map<String, String> account : readAccounts()) {
			keys.add(keyOf(account));
		}
		return keys;
	}

	public AccountKey getCurAccount() {
		List<AccountKey> keys = getAccountKeys();
		return keys.isEmpty() ? null : keys.get(0);
	}

	/**
	 * A copy of the saved account's map, or null when it is not saved.
	 */
	public Map<String, String> getAccountMap(AccountKey key) {
		for (Map<String, String> account : readAccounts()) {
			if (keyOf(account).equals(key)) {
				return account;
			}
		}
		return null;
	}

	public String getToken(AccountKey key) {
		return valueOf(key, "token");
	}

	public String getShowName(AccountKey key) {
		return valueOf(key, "showname");
	}

	public String getNickname(AccountKey key) {
		String nickname = valueOf(key, "nickname");
		// A missing or empty nickname falls back to the show name.
		return nickname.isEmpty() ? getShowName(key) : nickname;
	}

	public int getShowType(AccountKey key) {
		try {
			// A missing or non-numeric showtype falls back to the key's user type, or to 0 for a
			// null key.
			return Integer.parseInt(valueOf(key, "showtype"));
		} catch (NumberFormatException e) {
			return key == null ? 0 : key.getUserType();
		}
	}

	/**
	 * The login result sent to the game: {"accountinfo": the account as JSON text}.
	 */
	public String getAccountInfoStr(Map<String, String> accountMap) {
		try {
			// The account is nested as text, not as an object, so the value of accountinfo is a
			// quoted JSON string.
			return new JSONObject().put("accountinfo", new JSONObject(accountMap).toString()).toString();
		} catch (JSONException e) {
			return "";
		}
	}

	private String valueOf(AccountKey key, String name) {
		Map<String, String> account = getAccountMap(key);
		return account == null ? "" : StringUtil.formatString(account.get(name));
	}

	private static AccountKey keyOf(Map<String, String> account) {
		int userType;
		try {
			// parseInt also throws NumberFormatException on null, so a missing usertype gives 0 as
			// well.
			userType = Integer.parseInt(account.get("usertype"));
		} catch (NumberFormatException e) {
			userType = 0;
		}
		return new AccountKey(userType, account.get("userid"));
	}

	private List<Map<String, String>> readAccounts() {
		List<Map<String, String>> accounts = new ArrayList<Map<String, String>>();
		try {
			// When nothing is stored, the default "[]" gives an empty list.
			JSONArray array = new JSONArray(mPreferences.getString(KEY_ACCOUNTS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				// An element that is not a JSON object becomes an empty map, which keys to type 0
				// and id "".
				accounts.add(JSONUtil.getStringMap(array.getString(i)));
			}
		} catch (JSONException e) {
			// Any parse error yields no accounts at all, and the next write then replaces the
			// stored text.
			accounts.clear();
		}
		return accounts;
	}

	private void writeAccounts(List<Map<String, String>> accounts) {
		JSONArray array = new JSONArray();
		for (Map<String, String> account : accounts) {
			// Each account is stored as a string, matching the getString calls in readAccounts.
			array.put(new JSONObject(account).toString());
		}
		mPreferences.edit().putString(KEY_ACCOUNTS, array.toString()).apply();
	}
}
