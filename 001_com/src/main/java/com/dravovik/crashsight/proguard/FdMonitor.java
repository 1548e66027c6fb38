/*
 * Watches how many file descriptors the process has open. start launches one background thread
 * that samples the count through NativeBridge every intervalMs and keeps the most recent samples.
 * The first time a sample exceeds fdLimit, it posts a single report listing those samples and the
 * thread ends. stop and reconfigure change the running monitor through the shared instance.
 * checkFdLimit is a one-shot check, and dumpFdInfo builds a text summary from /proc/<pid>/limits
 * and /proc/<pid>/fd.
 */
package com.dravovik.crashsight.proguard;

import com.dravovik.crashsight.crashreport.CrashReport;
import com.dravovik.crashsight.crashreport.crash.jni.NativeBridge;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public final class FdMonitor implements Runnable {
	/**
	 * Once a 31st sample is added the oldest one is dropped, so a report shows at most the last 30
	 * counts.
	 */
	private static final int CAPACITY = 30;

	private volatile int intervalMs;
	private volatile int fdLimit;
	private volatile int dumpType;

	private final Queue<Integer> recentFdCounts;

	private final NativeBridge nativeBridge;

	public static FdMonitor instance;

	private volatile boolean stopped;

	// Reads the largest number on the "Max open files" line of a /proc limits file.
	private static int readMaxOpenFiles(File file) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.contains("Max open files")) {
					// Runs of spaces produce empty fields, which fail the digit test and are
					// skipped. For "Max open files 1024 4096 files" the result is 4096. The method
					// returns -1 if the file cannot be read, has no such line, or the line holds
					// no number.
					String[] fields = line.split(" ");
					int maxOpenFiles = -1;
					for (String field : fields) {
						if (field.matches("\\d+")) {
							int value = Integer.parseInt(field);
							if (value > maxOpenFiles)
								maxOpenFiles = value;
						}
					}
					return maxOpenFiles;
				}
			}
		} catch (Throwable e) {
			CrashSightLog.error(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Throwable th) {
					CrashSightLog.error(th);
				}
			}
		}
		return -1;
	}


	private FdMonitor(int intervalMs, int fdLimit, int dumpType) {

		this.intervalMs = intervalMs;
		this.fdLimit = fdLimit;

		// Only 1 and 3 are kept; every other dumpType becomes 0, the same rule reconfigure
		// applies.
		if (dumpType == 1 || dumpType == 3)
			this.dumpType = dumpType;
		else {
			this.dumpType = 0;
		}

		this.nativeBridge = NativeBridge.getInstance();
		this.recentFdCounts = new LinkedList();
		this.stopped = false;
	}

	public final void run() {
		int fdCount;
		while (true) {
			fdCount = this.nativeBridge.getFdCount();
			this.recentFdCounts.add(Integer.valueOf(fdCount));
			if (this.recentFdCounts.size() > CAPACITY)
				this.recentFdCounts.poll();
			// The limit is tested before stopped, so a sample over the limit is still reported
			// after stop was called.
			if (fdCount > this.fdLimit)
				break;
			if (this.stopped)
				return;
			try {
				Thread.sleep(this.intervalMs);
			} catch (Throwable e) {
				CrashSightLog.error(e);
				Thread.currentThread().interrupt();
			}
		}

		// Exactly one report is posted and then run returns. instance stays set, so start will not
		// launch another monitor afterwards.
		CrashReport.postException(12, "Number of FDs over limit: "
				+ this.fdLimit, "Recent " + this.recentFdCounts.size()
				+ " FD counts: " + this.recentFdCounts,
				"FD over limit report", null, this.dumpType, null);
	}

	private static String buildFdReport(int maxFds, int currentFds,
			Map<String, Integer> fdCounts) {
		StringBuilder builder = new StringBuilder(
				"FD infos:\nmax_FDs:");
		builder.append(maxFds);
		builder.append("\ncurrent_FDs:");
		builder.append(currentFds);
		builder.append("\navailable_FDs:");
		builder.append(maxFds - currentFds);
		builder.append("\n");
		Iterator iterator = fdCounts.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			builder.append((String) entry.getKey());
			builder.append("::");
			builder.append(entry.getValue());
			builder.append("\n");
		}
		return builder.toString();
	}

	/**
	 * Canonical paths resolve the /proc fd links to their targets, so descriptors open on the same
	 * file share one count. An entry whose path cannot be resolved is logged and left out.
	 */
	private static Map<String, Integer> countFdsByPath(File[] files) {
		HashMap counts = new HashMap();
		for (File file : files) {
			try {
				String path = file.getCanonicalPath();
				int count = 0;
				if (counts.containsKey(path))
					count = ((Integer) counts.get(path)).intValue();
				count++;
				counts.put(path, Integer.valueOf(count));
			} catch (Throwable e) {
				CrashSightLog.error(e);
			}
		}
		return counts;
	}

	public static void stop() {
		if (instance != null)
			instance.stopped = true;
	}

	/**
	 * Starts a monitor only if none exists, both the interval and the limit are positive and the
	 * bridge's library is loaded; otherwise the call does nothing.
	 */
	public static void start(int fdMonitorInterval, int fdLimit, int dumpType) {
		synchronized (FdMonitor.class) {
			if (instance == null && fdMonitorInterval > 0) {
				if (fdLimit > 0 && NativeBridge.getInstance().isCrashSightSoLoaded()) {
					CrashSightLog.debug("Starting to monitor the number of FDs",new Object[0]);
					instance = new FdMonitor(fdMonitorInterval, fdLimit,
							dumpType);
					Thread thread = new Thread(instance);
					thread.setName("CrashSight_FdRoutine");
					thread.start();
				}
			}
		}
	}

	/**
	 * Works independently of the background thread. It returns true whenever the current count
	 * exceeds fdLimit, even when reportEnable suppresses the report. It returns false when fdLimit
	 * is not positive or no bridge with a loaded library is available.
	 */
	public static boolean checkFdLimit(int fdLimit, int reportType,
			boolean reportEnable) {
		synchronized (FdMonitor.class) {
			NativeBridge nativeBridge = NativeBridge.getInstance();
			if ((fdLimit > 0) && (nativeBridge != null) && nativeBridge.isCrashSightSoLoaded()) {
				int fdCount = nativeBridge.getFdCount();
				if (fdCount > fdLimit) {
					if (reportEnable)
						CrashReport
								.postException(12, "Number of FDs over limit: "
										+ fdLimit, "FD counts: " + fdCount,
										"FD over limit report", null,
										reportType, null);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns an empty string when the pid is not above 1, the limits file gives -1, or the fd
	 * directory cannot be listed.
	 */
	public static String dumpFdInfo() {
		String report = "";
		int pid = android.os.Process.myPid();
		if (pid > 1) {
			File limitsFile = new File("/proc/" + pid + "/limits");
			int max_fd = readMaxOpenFiles(limitsFile);
			if (max_fd != -1) {
				File dir = new File("/proc/" + pid + "/fd");
				File[] fds = dir.listFiles();
				if (fds != null) {
					int current_fd = fds.length;
					Map fdCounts = countFdsByPath(fds);
					report = buildFdReport(max_fd, current_fd, fdCounts);
				}
			}
		}
		return report;
	}

	/**
	 * Changes reach the running thread on its next loop. A non-positive interval or limit keeps
	 * the old value. For dumpType, -1 keeps the old type, 1 or 3 is taken, and any other value
	 * resets it to 0. Does nothing when no monitor exists.
	 */
	public static void reconfigure(int fdMonitorInterval, int fdLimit,
			int dumpType) {
		if (instance != null) {
			if (fdMonitorInterval > 0) {
				instance.intervalMs = fdMonitorInterval;
				CrashSightLog.debug("Reset FD monitor interval:" + fdMonitorInterval,new Object[0]);
			}
			if (fdLimit > 0) {
				instance.fdLimit = fdLimit;
				CrashSightLog.debug("Reset FD monitor limit:" + fdLimit,new Object[0]);
			}
			if ((dumpType == 1) || (dumpType == 3)) {
				instance.dumpType = dumpType;
				CrashSightLog.debug("Reset FD monitor dumpType:" + dumpType,new Object[0]);
			} else if (dumpType != -1) {
				instance.dumpType = 0;
				CrashSightLog.debug("Reset FD monitor dumpType:" + 0,new Object[0]);
			}
		}
	}
}
