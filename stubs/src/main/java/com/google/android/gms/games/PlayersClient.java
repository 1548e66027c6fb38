package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

/** Stand-in for Play Games' players client: the signed-in player, or a failure when none is. */
public class PlayersClient {
	public Task<Player> getCurrentPlayer() {
		Player player = PlayGames.signedInPlayer;
		return player == null ? Task.<Player>forException(new IllegalStateException("not signed in")) : Task.forResult(player);
	}
}
