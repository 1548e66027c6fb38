package com.fennolor.log;

import android.util.Log;

import com.fennolor.log.constants.LogLevel;
import com.fennolor.log.upload.LogUpload;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's step logger. Each record carries a step code (see LogStep) or a tag. Records below the
 * level are dropped; the others go to logcat when printing is on, are appended to a file under the
 * path when saving is on, and are handed to LogUpload, which sends them when upload is on.
 */
public class ZLLog {
	private static final String TAG = "ZLLog";
	private static final String LOG_FILE = "zl_sdk.log";
	private static ZLLog instance;

	private final LogUpload mLogUpload = new LogUpload();
	private LogLevel mLogLevel = LogLevel.DEBUG;
	private boolean mPrintEnabled = true;
	private boolean mSaveEnabled = false;
	private String mPath;

	public static synchronized ZLLog getInstance() {
		if (instance == null) {
			instance = new ZLLog();
		}
		return instance;
	}

	public void setPath(String path) {
		mPath = path;
	}

	public void setPrintEnabled(boolean enabled) {
		mPrintEnabled = enabled;
	}

	public void setSaveEnabled(boolean enabled) {
		mSaveEnabled = enabled;
	}

	public void setUploadEnabled(boolean enabled) {
		mLogUpload.setUploadEnabled(enabled);
	}

	public void setLogLevel(LogLevel level) {
		mLogLevel = level;
		mLogUpload.setLogLevel(level);
	}

	public void setDaizongParameter(String appId, String packageName, String appVersion, String sdkVersion) {
		mLogUpload.setDaizongParameter(appId, packageName, appVersion, sdkVersion);
	}

	public void d(String msg) {
		d(TAG, msg);
	}

	public void d(String tag, String msg) {
		log(LogLevel.DEBUG, tag, msg, false);
	}

	public void i(String code, String info) {
		log(LogLevel.INFO, code, info, false);
	}

	public void w(String code, String info) {
		log(LogLevel.WARN, code, info, false);
	}

	public void e(String code, String info) {
		log(LogLevel.ERROR, code, info, false);
	}

	public void e(String code, Throwable throwable) {
		log(LogLevel.ERROR, code, Log.getStackTraceString(throwable), false);
	}

	/**
	 * A record that is kept whatever the level is.
	 */
	public void important(String code, String info) {
		log(LogLevel.INFO, code, info, true);
	}

	private void log(LogLevel level, String tag, String msg, boolean important) {
		if (!important && level.ordinal() < mLogLevel.ordinal()) {
			return;
		}
		if (msg == null) {
			msg = "";
		}
		if (mPrintEnabled) {
			Log.println(Log.DEBUG + level.ordinal(), TAG, tag + " " + msg);
		}
		if (mSaveEnabled && mPath != null) {
			save(level, tag, msg);
		}
		mLogUpload.upload(tag, msg, "", level);
	}

	private synchronized void save(LogLevel level, String tag, String msg) {
		File dir = new File(mPath);
		dir.mkdirs();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		try (FileWriter writer = new FileWriter(new File(dir, LOG_FILE), true)) {
			writer.write(time + " " + level + " " + tag + " " + msg + "\n");
		} catch (IOException e) {
			Log.e(TAG, "save log failed", e);
		}
	}
}
