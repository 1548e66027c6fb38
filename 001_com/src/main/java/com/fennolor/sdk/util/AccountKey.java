/*
 * Identifies a saved account by user type and user id; a null id becomes "", so equals and
 * hashCode never meet null.
 */
package com.fennolor.sdk.util;

/**
 * Names one saved account: its user type and user id.
 */
public class AccountKey {
	private final int userType;
	private final String userId;

	public AccountKey(int userType, String userId) {
		this.userType = userType;
		this.userId = StringUtil.formatString(userId);
	}

	public int getUserType() {
		return userType;
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AccountKey && ((AccountKey) o).userType == userType && ((AccountKey) o).userId.equals(userId);
	}

	@Override
	public int hashCode() {
		return 31 * userType + userId.hashCode();
	}

	@Override
	public String toString() {
		// Type 1 with id "abc" prints as "1_abc".
		return userType + "_" + userId;
	}
}
