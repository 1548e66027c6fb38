package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for AppsFlyer's invite link builder: builds the long OneLink URL locally from the
 * OneLink id and the values it is given.
 */
public class LinkGenerator {
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();
	private String brandDomain = "app.onelink.me";

	LinkGenerator(String mediaSource) {
		parameters.put("pid", mediaSource);
	}

	public LinkGenerator setChannel(String channel) {
		parameters.put("af_channel", channel);
		return this;
	}

	public LinkGenerator setCampaign(String campaign) {
		parameters.put("c", campaign);
		return this;
	}

	public LinkGenerator setReferrerUID(String referrerUID) {
		parameters.put("af_referrer_uid", referrerUID);
		return this;
	}

	public LinkGenerator setReferrerName(String referrerName) {
		parameters.put("af_referrer_name", referrerName);
		return this;
	}

	public LinkGenerator setReferrerImageURL(String referrerImageURL) {
		parameters.put("af_referrer_image_url", referrerImageURL);
		return this;
	}

	public LinkGenerator setReferrerCustomerId(String referrerCustomerId) {
		parameters.put("af_referrer_customer_id", referrerCustomerId);
		return this;
	}

	public LinkGenerator setBrandDomain(String brandDomain) {
		this.brandDomain = brandDomain;
		return this;
	}

	public LinkGenerator addParameters(Map<String, String> params) {
		parameters.putAll(params);
		return this;
	}

	public void generateLink(Context context, CreateOneLinkHttpTask.ResponseListener listener) {
		String oneLinkId = AppsFlyerLib.getInstance().getAppInviteOneLink();
		if (oneLinkId == null || oneLinkId.length() == 0) {
			listener.onResponseError("OneLink id is not set");
			return;
		}
		Uri.Builder builder = new Uri.Builder().scheme("https").authority(brandDomain).appendPath(oneLinkId);
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		listener.onResponse(builder.build().toString());
	}
}
