/*
 * Loads the config JSON from assets in the constructor and builds the three Param maps through the
 * subclass's abstract readers, then serves them unchanged through the getters. "init" must be
 * present, while a missing "login" or "pay" section reaches its reader as an empty object. Any
 * read or parse failure becomes an IllegalStateException, so a bad asset stops construction.
 */
package com.fennolor.sdk.core.config;

import android.content.Context;

import com.fennolor.sdk.core.param.Param;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the channel config asset and hands its init, login and pay sections to the channel's
 * reader.
 */
public abstract class ConfigReader {
	public static final String CONFIG_FILE = "fennolor/channel_config.json";

	private final Map<String, Param> initParams;
	private final Map<String, Param> loginParams;
	private final Map<String, Param> payParams;

	public ConfigReader(Context context) {
		try {
			// The abstract readers run from the base constructor, so fields declared in the
			// subclass are not yet initialized while they run.
			JSONObject config = loadConfig(context);
			initParams = readChannelInitParams(config.getJSONObject("init"));
			loginParams = readChannelLoginParams(config.optJSONObject("login") == null ? new JSONObject() : config.getJSONObject("login"));
			payParams = readChannelPayParams(config.optJSONObject("pay") == null ? new JSONObject() : config.getJSONObject("pay"));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("bad channel config " + CONFIG_FILE, e);
		}
	}

	/**
	 * Also used by SDKBase.getInstance to read "channelClass"; each call opens and parses the
	 * asset again.
	 */
	public static JSONObject loadConfig(Context context) throws IOException, JSONException {
		try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	public Map<String, Param> getInitParams() {
		return initParams;
	}

	public Map<String, Param> getLoginParams() {
		return loginParams;
	}

	public Map<String, Param> getPayParams() {
		return payParams;
	}

	protected abstract Map<String, Param> readChannelInitParams(JSONObject paramInfo) throws JSONException;

	protected abstract Map<String, Param> readChannelLoginParams(JSONObject paramInfo) throws JSONException;

	protected abstract Map<String, Param> readChannelPayParams(JSONObject paramInfo) throws JSONException;
}
