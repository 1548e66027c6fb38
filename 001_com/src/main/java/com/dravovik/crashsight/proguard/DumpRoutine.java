/*
 * Posts a series of routine dump reports from a single background thread. start creates the one
 * instance and its thread. If a routine is already running, start overwrites its settings under
 * the class lock and sets restartRequested instead. run waits until the configured start, posts
 * dumpCount reports dumpInterval milliseconds apart, and starts the whole schedule over whenever
 * restartRequested was set during a wait or between dumps.
 */
package com.dravovik.crashsight.proguard;

import android.content.Context;

import com.dravovik.crashsight.crashreport.CrashReport;

public class DumpRoutine implements Runnable {
	private static DumpRoutine instance;

	private boolean restartRequested;
	private int processId;
	private int timeMode;
	private long startTime;
	private long dumpInterval;
	private int dumpCount;
	private boolean withExtraInfo;
	private String extraInfo;
	private String dumpDir;

	private DumpRoutine(Context context, int processID, int timeMode,
			long startTime, long dumpInterval, int dumpCount,
			boolean withExtraInfo, String extraInfo) {
		this.processId = processID;
		this.timeMode = timeMode;
		this.startTime = startTime;
		this.dumpInterval = dumpInterval;
		this.dumpCount = dumpCount;
		this.withExtraInfo = withExtraInfo;
		this.extraInfo = extraInfo;
		this.restartRequested = false;
		this.dumpDir = context.getDir("crashSight", Context.MODE_PRIVATE)
				.getAbsolutePath();
	}

	/**
	 * Sleeps in slices of at most one second and checks restartRequested after each slice, so a
	 * reconfiguration cuts the wait short within about a second: 2500 ms sleeps 1000, 1000, then
	 * 500. An exception during sleep is logged and ends the wait early.
	 */
	private void sleepUnlessStopped(long sleepTime) {
		long remaining = sleepTime;
		try {
			while (remaining > 0) {
				if (remaining < 1000) {
					Thread.sleep(remaining);
					remaining = 0;
				} else {
					Thread.sleep(1000);
					remaining -= 1000;
				}
				if (this.restartRequested) {
					break;
				}
			}
		} catch (Exception e) {
			CrashSightLog.error(e);
		}
	}

	public static void start(Context context, int processID, int timeMode,
			long startTime, long dumpInterval, int dumpCount,
			boolean withExtraInfo, String extraInfo) {
		// The first call builds the instance and starts its thread. Later calls made while
		// instance is set only replace its settings and flag a restart, so a second thread is
		// never started.
		synchronized (DumpRoutine.class) {
			if (instance == null) {
				CrashSightLog.debug("Start a new dump routine",new Object[0]);
				instance = new DumpRoutine(context, processID, timeMode,
						startTime, dumpInterval, dumpCount, withExtraInfo,
						extraInfo);
				Thread thread = new Thread(instance);
				thread.setName("CrashSight_DumpRoutine");
				thread.start();
			} else {
				synchronized (DumpRoutine.class) {
					CrashSightLog.debug("There is already a dump routine! Modify it.",new Object[0]);
					instance.processId = processID;
					instance.timeMode = timeMode;
					instance.startTime = startTime;
					instance.dumpInterval = dumpInterval;
					instance.dumpCount = dumpCount;
					instance.withExtraInfo = withExtraInfo;
					instance.extraInfo = extraInfo;
					instance.restartRequested = true;
					instance.dumpDir = context.getDir("crashSight",
							Context.MODE_PRIVATE).getAbsolutePath();
				}
			}
		}
	}

	public void run() {
		// A running routine that gets reconfigured starts over with the new settings.
		do {
			long sleepTime = 0L;
			synchronized (DumpRoutine.class) {
				this.restartRequested = false;
				// timeMode 0 treats startTime as an absolute wall-clock time in milliseconds, 1
				// treats it as a delay from now, and any other value starts at once. A time
				// already in the past gives a non-positive wait.
				if (this.timeMode == 0) {
					sleepTime = this.startTime - System.currentTimeMillis();
				} else if (this.timeMode == 1) {
					sleepTime = this.startTime;
				} else {
					sleepTime = 0L;
				}
			}
			if (sleepTime <= 0L) {
				CrashSightLog.warn("Start immediately！",new Object[0]);
			} else {
				sleepUnlessStopped(sleepTime);
			}
			// A dumpCount of zero or less posts nothing. With dumpCount 3 and interval 5000 it
			// posts counts 0, 1 and 2, waits 5 s between each, and does not wait after the last.
			for (int i = 0; (i < this.dumpCount)
					&& !this.restartRequested; i++) {
				try {
					synchronized (DumpRoutine.class) {
						String extra = null;
						if (this.withExtraInfo) {
							extra = this.extraInfo;
						}
						CrashReport.postException(11, "Routined Dump",
								"dump count:" + i, null, null, this.processId,
								extra);
					}
					if ((i + 1 == dumpCount) || this.restartRequested) {
						continue;
					}
					sleepUnlessStopped(this.dumpInterval);
				} catch (Exception e) {
					CrashSightLog.error(e);
				}
			}
			synchronized (DumpRoutine.class) {
				if (!this.restartRequested) {
					// Clearing instance under the lock that start takes lets the next start call
					// create a fresh thread; a start that came first has set restartRequested.
					instance = null;
				}
			}
		} while (this.restartRequested);
		CrashSightLog.info("dumpRoutine finished!",new Object[0]);
	}
}
