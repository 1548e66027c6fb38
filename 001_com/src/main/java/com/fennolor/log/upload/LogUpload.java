/*
 * Forwards SDK parameters and log lines to the DaiZong reporter, gated by an upload switch that
 * starts off and a minimum level that starts at DEBUG. Until setUploadEnabled(true) is called,
 * every call returns at once.
 */
package com.fennolor.log.upload;

import android.util.Log;

import com.fennolor.daizong.DaiZong;
import com.fennolor.log.constants.LogLevel;

public class LogUpload {
	private LogLevel mLogLevel = LogLevel.DEBUG;
	private boolean mUpLoadEnabled = false;
	public void setLogLevel(LogLevel value) {
		mLogLevel = value;
	}

	public void setUploadEnabled(boolean isEnabled){
		mUpLoadEnabled = isEnabled;
	}

	public void setDaizongParameter(String appId, String scope, String gameRole, String extend) {
		if (!mUpLoadEnabled) {
			return;
		}
		try {
			// Null arguments are sent as empty strings. Linkage errors are caught together with
			// ordinary exceptions, so a missing class, method or native library only prints a
			// trace.
			DaiZong.dzZLSetSdkParams(
					appId == null ? "" : appId,
					scope == null ? "" : scope,
					gameRole == null ? "" : gameRole,
					extend == null ? "" : extend
			);
		} catch (
				NoSuchMethodError |
						NoClassDefFoundError |
						Exception |
						UnsatisfiedLinkError e
		) {
			e.printStackTrace();
		}


	}
	public void upload(String tag ,String message , String extend , LogLevel level) {
		if (!mUpLoadEnabled) {
			return;
		}
		// Levels declared earlier in LogLevel than the configured one are dropped. Accepted levels
		// are sent as their lower-cased name.
		if (level.ordinal() < mLogLevel.ordinal()) return;
		try {
			DaiZong.dzLogZLSDKStepLogReport(tag, level.toString().toLowerCase(), message, extend);
		} catch (
				UnsatisfiedLinkError |
						NoSuchMethodError |
						NoClassDefFoundError |
						Exception e
		) {
			Log.e("", "", e);
		}
	}
}
