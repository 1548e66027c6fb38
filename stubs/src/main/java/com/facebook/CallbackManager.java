package com.facebook;

import android.content.Intent;

/**
 * Stand-in for Facebook's CallbackManager: the handle login and share callbacks are registered
 * with. The stand-ins answer on the main thread, so no activity result is ever theirs.
 */
public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
