package com.ironsource.mediationsdk;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for ironSource's user segment: holds what it is given. */
public class IronSourceSegment {
	final Map<String, String> values = new LinkedHashMap<String, String>();

	public void setSegmentName(String segmentName) {
		values.put("segName", segmentName);
	}

	public void setLevel(int level) {
		values.put("lvl", String.valueOf(level));
	}

	public void setIsPaying(boolean isPaying) {
		values.put("pay", String.valueOf(isPaying));
	}

	public void setIAPTotal(double iapTotal) {
		values.put("iapt", String.valueOf(iapTotal));
	}

	public void setUserCreationDate(long creationDate) {
		values.put("ucd", String.valueOf(creationDate));
	}

	public void setCustom(String key, String value) {
		values.put("custom_" + key, value);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
