package com.ironsource.mediationsdk.model;

/** Stand-in for an ironSource ad placement. */
public class Placement {
	private final String placementName;

	public Placement(String placementName) {
		this.placementName = placementName;
	}

	public String getPlacementName() {
		return placementName;
	}
}
