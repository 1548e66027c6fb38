package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Facebook's Graph API request. The "me" request answers, on the main thread, the
 * requested fields it knows of the token's account (id, and a name made from it), and null for an
 * unknown token.
 */
public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		final JSONObject me = answer();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(me, new GraphResponse());
			}
		});
	}

	private JSONObject answer() {
		AccessToken current = AccessToken.getCurrentAccessToken();
		if (accessToken == null || current == null || !current.getToken().equals(accessToken.getToken())) {
			return null;
		}
		JSONObject me = new JSONObject();
		String fields = parameters.getString("fields", "id");
		try {
			for (String field : fields.split(",")) {
				if (field.trim().equals("id")) {
					me.put("id", accessToken.getUserId());
				} else if (field.trim().equals("name")) {
					me.put("name", "Facebook user " + accessToken.getUserId());
				}
			}
		} catch (JSONException e) {
			return null;
		}
		return me;
	}
}
