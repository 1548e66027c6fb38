package com.google.firebase.inappmessaging.model;

/** Stand-in for an in-app message's button action. */
public class Action {
	private final String actionUrl;

	public Action(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public String getActionUrl() {
		return actionUrl;
	}
}
