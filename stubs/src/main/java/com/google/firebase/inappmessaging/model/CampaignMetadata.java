package com.google.firebase.inappmessaging.model;

/** Stand-in for an in-app message's campaign id and name. */
public class CampaignMetadata {
	private final String campaignId;
	private final String campaignName;

	public CampaignMetadata(String campaignId, String campaignName) {
		this.campaignId = campaignId;
		this.campaignName = campaignName;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public String getCampaignName() {
		return campaignName;
	}
}
