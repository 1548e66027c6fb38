package com.google.firebase.inappmessaging.model;

import java.util.Map;

/** Stand-in for an in-app message: its campaign and custom data. */
public class InAppMessage {
	private final CampaignMetadata campaignMetadata;
	private final Map<String, String> data;

	public InAppMessage(CampaignMetadata campaignMetadata, Map<String, String> data) {
		this.campaignMetadata = campaignMetadata;
		this.data = data;
	}

	public CampaignMetadata getCampaignMetadata() {
		return campaignMetadata;
	}

	public Map<String, String> getData() {
		return data;
	}
}
