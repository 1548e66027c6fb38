package com.fennolor.sdk.constant;

/**
 * How autoLogin signs in a player who has no saved account.
 */
public enum LoginType {
	GUEST, GOOGLE_GAME
}
