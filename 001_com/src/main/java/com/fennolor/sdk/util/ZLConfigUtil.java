package com.fennolor.sdk.util;

import com.fennolor.log.ZLLog;
import com.fennolor.log.constants.LogLevel;

public class ZLConfigUtil {
	/**
	 * Shows logs from a level on: 0 debug, 1 info, 2 warn, 3 error.
	 */
	public static void setShowLog(int level) {
		LogLevel[] levels = LogLevel.values();
		ZLLog.getInstance().setLogLevel(levels[Math.max(0, Math.min(level, levels.length - 1))]);
	}
}
