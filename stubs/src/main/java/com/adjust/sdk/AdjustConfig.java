package com.adjust.sdk;

import android.content.Context;

/** Stand-in for Adjust's start settings: holds what it is given. */
public class AdjustConfig {
	public static final String ENVIRONMENT_SANDBOX = "sandbox";
	public static final String ENVIRONMENT_PRODUCTION = "production";

	final Context context;
	final String appToken;
	final String environment;
	LogLevel logLevel = LogLevel.INFO;
	long[] appSecret;

	/**
	 * Takes any token and environment, without the checks Adjust's own config makes.
	 */
	public AdjustConfig(Context context, String appToken, String environment) {
		this.context = context.getApplicationContext();
		this.appToken = appToken;
		this.environment = environment;
	}

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}

	public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
		appSecret = new long[]{secretId, info1, info2, info3, info4};
	}
}
