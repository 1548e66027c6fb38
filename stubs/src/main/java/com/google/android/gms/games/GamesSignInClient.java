package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Stand-in for Play Games' sign-in client: signIn signs in this device's local player (one id per
 * run), unless the test hook PlayGames.signInFails makes it, and the check, end in an error; a
 * server auth code is made for the requested server client id of a signed-in player.
 */
public class GamesSignInClient {
	private static final String LOCAL_PLAYER_ID = "g" + (1000000000L + (long) (Math.random() * 8999999999L));

	public Task<AuthenticationResult> isAuthenticated() {
		if (PlayGames.signInFails) {
			return Task.forException(new IllegalStateException("no connection"));
		}
		return Task.forResult(new AuthenticationResult(PlayGames.signedInPlayer != null));
	}

	public Task<AuthenticationResult> signIn() {
		if (!PlayGamesSdk.initialized || PlayGames.signInFails) {
			return Task.forException(new IllegalStateException("sign in failed"));
		}
		PlayGames.signedInPlayer = new Player(LOCAL_PLAYER_ID);
		return Task.forResult(new AuthenticationResult(true));
	}

	public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
		Player player = PlayGames.signedInPlayer;
		if (player == null) {
			return Task.forException(new IllegalStateException("not signed in"));
		}
		return Task.forResult(serverClientId + "." + player.getPlayerId() + "." + UUID.randomUUID().toString().replace("-", ""));
	}
}
