package com.xsolla.android.store.entity.request.payment;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Xsolla's CustomParameters: named values sent with an order. */
public class CustomParameters {
	private final Map<java.lang.String, Value> params;

	private CustomParameters(Map<java.lang.String, Value> params) {
		this.params = params;
	}

	/** The text value of the parameter of that name, or null. */
	public java.lang.String get(java.lang.String name) {
		Value value = params.get(name);
		return value instanceof Value.String ? ((Value.String) value).value : null;
	}

	public static class Builder {
		private final Map<java.lang.String, Value> params = new LinkedHashMap<>();

		public Builder addParam(java.lang.String name, Value value) {
			params.put(name, value);
			return this;
		}

		public CustomParameters build() {
			return new CustomParameters(params);
		}
	}

	public abstract static class Value {
		public static class String extends Value {
			private final java.lang.String value;

			public String(java.lang.String value) {
				this.value = value;
			}
		}
	}
}
