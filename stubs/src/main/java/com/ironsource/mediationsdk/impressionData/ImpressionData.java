package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

/** Stand-in for an ironSource ad impression's data. */
public class ImpressionData {
	private final JSONObject allData;

	public ImpressionData(JSONObject allData) {
		this.allData = allData;
	}

	public JSONObject getAllData() {
		return allData;
	}
}
