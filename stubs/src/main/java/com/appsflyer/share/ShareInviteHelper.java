package com.appsflyer.share;

import android.content.Context;

/** Stand-in for AppsFlyer's invite helper. */
public class ShareInviteHelper {
	public static LinkGenerator generateInviteUrl(Context context) {
		return new LinkGenerator("af_app_invites");
	}
}
