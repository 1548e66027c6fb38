package com.fennolor.sdk.plugin.UI;

import android.app.Activity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The server's UI settings: the login platforms it hides (from /api/get_thirdplat_hide).
 */
public class ZLUIConfig {
	private static ZLUIConfig instance;
	private final Set<String> hidePlatforms = new HashSet<String>();

	public static synchronized ZLUIConfig getInstance() {
		if (instance == null) {
			instance = new ZLUIConfig();
		}
		return instance;
	}

	/**
	 * Takes the server's comma list of hidden platforms in place of the earlier one.
	 */
	public synchronized void setHidePlatform(String platforms) {
		hidePlatforms.clear();
		if (platforms != null && !platforms.trim().isEmpty()) {
			for (String platform : Arrays.asList(platforms.split(","))) {
				hidePlatforms.add(platform.trim());
			}
		}
	}

	public synchronized boolean isHidePlatform(Activity activity, String platform) {
		return hidePlatforms.contains(platform);
	}
}
