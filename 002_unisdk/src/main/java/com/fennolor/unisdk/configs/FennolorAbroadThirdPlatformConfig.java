package com.fennolor.unisdk.configs;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Which third-party platforms the game ships with, from assets/fennolor/third_platform_support.json
 * (the file the core SDK reads its pay flags from). Read once; safe from any thread.
 */
public class FennolorAbroadThirdPlatformConfig {
	private static final String CONFIG_FILE = "fennolor/third_platform_support.json";
	private static FennolorAbroadThirdPlatformConfig instance;
	private final JSONObject support;

	private FennolorAbroadThirdPlatformConfig(Context context) {
		JSONObject json = new JSONObject();
		try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
			json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			android.util.Log.e("FennolorAbroadThirdPlatformConfig", "no " + CONFIG_FILE, e);
		}
		support = json;
	}

	public static synchronized FennolorAbroadThirdPlatformConfig getInstance(Context context) {
		if (instance == null) {
			instance = new FennolorAbroadThirdPlatformConfig(context);
		}
		return instance;
	}

	public boolean getSupportThirdPlatform(String platformName) {
		return support.optBoolean(platformName, false);
	}
}
