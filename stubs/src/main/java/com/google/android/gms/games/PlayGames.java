package com.google.android.gms.games;

import android.app.Activity;

/** Stand-in for Play Games Services v2: hands out its clients and holds the signed-in player. */
public class PlayGames {
	/** Test hook: when set, a sign-in ends in an error, as without network. Only tests set it. */
	public static boolean signInFails;
	static Player signedInPlayer;

	public static GamesSignInClient getGamesSignInClient(Activity activity) {
		return new GamesSignInClient();
	}

	public static PlayersClient getPlayersClient(Activity activity) {
		return new PlayersClient();
	}
}
