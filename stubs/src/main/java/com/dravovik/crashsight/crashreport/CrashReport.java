package com.dravovik.crashsight.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for CrashSight's public API: records the reports it is given, and catches uncaught
 * exceptions as crash reports (handing them on to the handler before it); nothing is uploaded and
 * the test crashes only record a report.
 */
public class CrashReport {
	private static final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	private static final List<String> logs = new ArrayList<String>();
	private static boolean initialized;
	private static boolean debug;
	private static String userId;
	private static String appVersion;

	public static synchronized void initCrashReport(Context context, boolean isDebug) {
		debug = isDebug;
		if (initialized) {
			return;
		}
		initialized = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				record("java", throwable.getClass().getName(), String.valueOf(throwable.getMessage()),
						Log.getStackTraceString(throwable), null);
				if (previous != null) {
					previous.uncaughtException(thread, throwable);
				}
			}
		});
	}

	public static String getSDKVersion() {
		return "4.3.0";
	}

	public static synchronized void setUserId(String id) {
		userId = id;
	}

	public static synchronized void setAppVersion(String version) {
		appVersion = version;
	}

	public static void postException(int category, String type, String message, String stack, Map<String, String> extras) {
		record(String.valueOf(category), type, message, stack, extras);
	}

	public static void testNativeCrash() {
		record("native", "SIGSEGV", "test native crash", "", null);
	}

	public static void testANRCrash() {
		record("anr", "ANR", "test ANR", "", null);
	}

	/**
	 * A custom log line; priority as android.util.Log's.
	 */
	public static synchronized void log(int priority, String tag, String message) {
		logs.add(priority + "/" + tag + ": " + message);
	}

	public static synchronized List<String> getLogs() {
		return new ArrayList<String>(logs);
	}

	/**
	 * Each report: category, type, message, stack, userId, appVersion and the extras given.
	 */
	public static synchronized List<Map<String, String>> getReports() {
		return new ArrayList<Map<String, String>>(reports);
	}

	private static synchronized void record(String category, String type, String message, String stack, Map<String, String> extras) {
		Map<String, String> report = new HashMap<String, String>();
		if (extras != null) {
			report.putAll(extras);
		}
		report.put("category", category);
		report.put("type", type);
		report.put("message", message);
		report.put("stack", stack);
		report.put("userId", userId);
		report.put("appVersion", appVersion);
		reports.add(report);
		if (debug) {
			Log.d("CrashReport", "report " + report);
		}
	}
}
