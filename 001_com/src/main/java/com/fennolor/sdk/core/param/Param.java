/*
 * Holds one named config value and whether it is required; callers read only the value back, and
 * toString prints name=value, adding "(optional)" when it is not required.
 */
package com.fennolor.sdk.core.param;

/**
 * One value of the channel config.
 */
public class Param {
	private final String name;
	private final String value;
	private final boolean required;

	public Param(String name, String value, boolean required) {
		this.name = name;
		this.value = value;
		this.required = required;
	}

	public String getStringValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value + (required ? "" : " (optional)");
	}
}
