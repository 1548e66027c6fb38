package com.tencent.msdk.dns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for Tencent HTTPDNS's configuration: holds what the builder is given. */
public class DnsConfig {
	final String dnsId;
	final String dnsKey;
	final String dnsIp;
	final boolean https;
	final String token;
	final int logLevel;
	final List<String> preLookupDomains;
	final int customNetStack;
	final int timeoutMills;

	private DnsConfig(Builder builder) {
		dnsId = builder.dnsId;
		dnsKey = builder.dnsKey;
		dnsIp = builder.dnsIp;
		https = builder.https;
		token = builder.token;
		logLevel = builder.logLevel;
		preLookupDomains = builder.preLookupDomains;
		customNetStack = builder.customNetStack;
		timeoutMills = builder.timeoutMills;
	}

	public static class Builder {
		private String dnsId;
		private String dnsKey;
		private String dnsIp;
		private boolean https;
		private String token;
		private int logLevel;
		private final List<String> preLookupDomains = new ArrayList<String>();
		private int customNetStack;
		private int timeoutMills = 2000;

		public Builder dnsId(String dnsId) {
			this.dnsId = dnsId;
			return this;
		}

		public Builder dnsKey(String dnsKey) {
			this.dnsKey = dnsKey;
			return this;
		}

		public Builder dnsIp(String dnsIp) {
			this.dnsIp = dnsIp;
			return this;
		}

		public Builder https() {
			this.https = true;
			return this;
		}

		public Builder token(String token) {
			this.token = token;
			return this;
		}

		public Builder logLevel(int logLevel) {
			this.logLevel = logLevel;
			return this;
		}

		public Builder preLookupDomains(String... domains) {
			preLookupDomains.addAll(Arrays.asList(domains));
			return this;
		}

		public Builder setCustomNetStack(int customNetStack) {
			this.customNetStack = customNetStack;
			return this;
		}

		public Builder timeoutMills(int timeoutMills) {
			this.timeoutMills = timeoutMills;
			return this;
		}

		public DnsConfig build() {
			return new DnsConfig(this);
		}
	}
}
