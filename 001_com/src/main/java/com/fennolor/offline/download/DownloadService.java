/*
 * Runs downloads as a bound Android service: callers use the DownloadBinder returned by onBind to
 * queue requests, pause, resume or cancel, and set limits and notification text. Only one
 * DownloadTask runs at a time, and later requests wait in a queue. MyDownloadListener starts the
 * next queued request on success, keeps running byte totals for an overall percentage, and reports
 * each event through the native callbacks. A connectivity receiver and a five-second timer pause
 * or resume the current task based on Wi-Fi and free disk space. Progress and state are shown in
 * notification id 1, whose wording comes from an override map, string resources or built-in
 * defaults.
 */
package com.fennolor.offline.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.evrivel.ue4.GameActivity;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadService extends Service {

	public final static String ANY = "Any";
	public final static String WIFI = "Wi-Fi";

	private final static String NOTIFICATION_CHANNEL_ID = "fennolor-offlinedownload-notification-channel-id";
	private final static CharSequence NOTIFICATION_CHANNEL_NAME = "fennolor-offlinedownload-notification-channel";
	private final static String NOTIFICATION_GROUP_ID = "fennolor-offlinedownload-notification-group-id";
	/**
	 * Set once getNotification has created its channel, so later calls skip creating it; being
	 * static, it stays set across service instances in the same process.
	 */
	private static boolean bChannelExists = false;

	/**
	 * One queued request: what to fetch, where to write it and its expected size in bytes, held
	 * until tryGetNextDownloadInfo hands it to startDownload.
	 */
	class DownloadInfo {
		private String downloadUrl;
		private String downloadDirectory;
		private long expectDownloadSize;

		public DownloadInfo(String downloadUrl, String downloadDirectory, long expectDownloadSize) {
			this.downloadUrl = downloadUrl;
			this.downloadDirectory = downloadDirectory;
			this.expectDownloadSize = expectDownloadSize;
		}
	};
	/**
	 * Only read or changed inside the binder's synchronized(this) blocks, so adding, polling and
	 * clearing do not interleave.
	 */
	private Queue<DownloadInfo> downloadQueue = new LinkedList<DownloadInfo>();

	/**
	 * Non-null while a task is current, a paused one included; startDownload builds a new task
	 * only when this is null, and success, cancel, resume and onTaskFailed set it back to null.
	 */
	private DownloadTask downloadTask;

	/**
	 * URL, target path and size of the latest started request, kept so resumeDownload and
	 * cancelDownload can use them after the task object is dropped.
	 */
	private String downloadUrl;

	private String downloadDirectory;

	private long downloadExpectDownloadSize;

	/**
	 * Overrides for notification text keyed by resource name; getResourceStringOrDefault checks
	 * this map before the app's string resources.
	 */
	HashMap<String, String> mapResourceString = new HashMap<String, String>();

	/**
	 * When the package manager reports this feature, StartForegroundWithCheck and
	 * StopForegroundWithCheck do nothing.
	 */
	public boolean IsGoogleHPE() {
		return getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
	}

	private void StartForegroundWithCheck(int id, Notification notification) {
		if (!IsGoogleHPE()) {
			startForeground(id, notification);
		}
	}

	private void StopForegroundWithCheck(boolean removeNotification) {
		if (!IsGoogleHPE()) {
			stopForeground(removeNotification);
		}
	}

	private DownloadListener listener;

	private Timer checkDiskFreeSpaceTimer;
	private TimerTask checkDiskFreeSpaceTask;

	/**
	 * Tapping the notification opens the game activity; a progress of 0 or below shows only the
	 * title, with no percentage or bar.
	 */
	private Notification getNotification(String title, int progress) {
		Intent intent = new Intent(this, GameActivity.class);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
		builder.setSmallIcon(this.getApplicationInfo().icon);
		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), android.R.drawable.stat_sys_download));
		builder.setContentIntent(pi);

		builder.setContentTitle(title);
		// The channel must exist before the built notification is posted, so it is created lazily
		// on first use, silent and without vibration.
		if (!bChannelExists) {
			NotificationChannel channel = new NotificationChannel(
					NOTIFICATION_CHANNEL_ID,
					NOTIFICATION_CHANNEL_NAME,
					NotificationManager.IMPORTANCE_DEFAULT);
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setSound(null, null);
			channel.enableVibration(false);
			getNotificationManager().createNotificationChannel(channel);
			bChannelExists = true;
		}

		if (progress > 0) {
			builder.setContentText(progress + "%");
			builder.setProgress(100, progress, false);
		}
		return builder.build();
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 * getIdentifier returns 0 when the name is not found; -1 is returned only if the lookup
	 * throws.
	 */
	private int getResourceId(String name, String defType, String pkg) {
		try {
			return getResources().getIdentifier(name, defType, pkg);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Lookup order is override map, then a string resource of that name, then the default. Ids
	 * below 1 count as not found, which covers both 0 and the -1 error value.
	 */
	private String getResourceStringOrDefault(String package_name, String key, String default_value) {
		String ret_value = mapResourceString.get(key);
		if (ret_value != null) {
			return ret_value;
		}
		int res_id = getResourceId(key, "string", package_name);
		if (res_id >= 1) {
			return getString(res_id);
		}
		return default_value;
	}

	/**
	 * Returns false when there is no active network, as well as for any non-Wi-Fi type.
	 */
	private boolean isWifiConn() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		boolean isWifi = false;
		if (networkInfo != null) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
				isWifi = true;
		}
		return isWifi;
	}

	public DownloadService() {
	}

	public class DownloadBinder extends Binder {
		/**
		 * Resets all byte totals and empties the queue first, so nothing queued starts after this
		 * cancel.
		 */
		public void cancelDownload(boolean bAutoRestartIfAvailable) {
			downloadedTotalLength = 0;
			alreadyDownloadTotalLength = 0;
			expectDownloadTotalLength = 0;

			ClearDownloadTask();
			if (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
				downloadTask.cancelDownload(bAutoRestartIfAvailable);
			} else {
				// With no running task (none, or one whose pause has ended) there is no listener to
				// report, so the cancel and all-downloads-ended callbacks are sent here. The
				// notification is removed only if a download was started at some point.
				downloadTask = null;
				nativeOnDownloadCallBack("", "", -4);
				nativeOnAllDownloadCallBack(-1);
				if (downloadUrl != null) {
					NotificationManager manager = getNotificationManager();
					manager.cancel(1);
					StopForegroundWithCheck(true);
					Log.i("ZLOfflineDownload", "下载手动取消...");
				}
			}
		}

		public void pauseDownload() {
			if (downloadTask != null) {
				downloadTask.pauseDownload();
			}
		}

		/**
		 * Works only on a paused task whose run has ended. The resumed callback is sent, the task is
		 * dropped so startDownload may build a new one, and the saved URL, path and expected size
		 * are restarted; the new task continues from the partial file's length. Synchronized with
		 * the timer's check, so the timer and the connectivity receiver cannot both restart it.
		 */
		public synchronized void resumeDownload() {
			if (downloadTask != null) {
				if (!downloadTask.isDownloadPaused() || downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
					return;
				}
				downloadTask.resumeDownload();
				downloadTask = null;
				startDownload(downloadUrl, downloadDirectory, downloadExpectDownloadSize);
			}
		}

		public boolean hasDownloadTask() {
			return downloadTask != null;
		}

		public boolean isDownloadTaskPaused() {
			if (!hasDownloadTask()) {
				return false;
			}

			return downloadTask.isDownloadPaused();
		}

		/**
		 * Free bytes on external storage, as available blocks times block size.
		 */
		public long getAvailableSpaceInBytes() {
			StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
			return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
		}

		public long downloadedTotalLength = 0;

		/**
		 * Totals are updated before starting or queuing, so the overall percentage in onProgress
		 * covers every added request. File.length gives 0 for a missing file, so only bytes
		 * already on disk are counted; for a folder, the task's file in it is counted. Always
		 * returns true.
		 */
		public boolean AddDownloadTask(String downloadUrl, String downloadDirectory, long expectDownloadSize) {
			synchronized (this) {
				expectDownloadTotalLength += expectDownloadSize;

				File downloadFile = new File(downloadDirectory);
				if (downloadFile.isDirectory()) downloadFile = new File(downloadDirectory + downloadUrl.substring(downloadUrl.lastIndexOf("/")));
				alreadyDownloadTotalLength += downloadFile.length();

				if (!hasDownloadTask()) {
					startDownload(downloadUrl, downloadDirectory, expectDownloadSize);
				} else {
					downloadQueue.offer(new DownloadInfo(downloadUrl, downloadDirectory, expectDownloadSize));
				}

				return true;
			}
		}

		public void ClearDownloadTask() {
			synchronized (this) {
				downloadQueue.clear();
				downloadedTotalLength = 0;
			}
		}

		/**
		 * Returns null when the queue is empty, which onSuccess treats as all downloads finished.
		 */
		public DownloadInfo tryGetNextDownloadInfo() {
			synchronized (this) {
				return downloadQueue.poll();
			}
		}

		/**
		 * Fails the request when free space is below twice the expected size, e.g. 100 MB expected
		 * needs 200 MB free. When a task is already current, the call does nothing.
		 */
		public void startDownload(String downloadUrl, String downloadDirectory, long expectDownloadSize) {
			if (downloadTask == null) {
				DownloadService.this.downloadUrl = downloadUrl;
				DownloadService.this.downloadDirectory = downloadDirectory;
				DownloadService.this.downloadExpectDownloadSize = expectDownloadSize;

				long nAvailableSpace = getAvailableSpaceInBytes();
				long nNeedSpace = 2 * expectDownloadSize;
				Log.i("ZLOfflineDownload", String.format("free space is %d, need space %d", nAvailableSpace, nNeedSpace));
				if (nAvailableSpace < nNeedSpace) {
					// 空间不足
					Log.i("ZLOfflineDownload",  String.format("No enough space, free space is %d, need space %d", nAvailableSpace, nNeedSpace));
					onTaskFailed();
					return;
				}

				listener = new MyDownloadListener(DownloadService.this.downloadUrl,
						DownloadService.this.downloadDirectory);
				// 限速
				downloadTask = new DownloadTask(listener, expectDownloadSize, downloadLimitSpeed, this);
				downloadTask.execute(DownloadService.this.downloadUrl, DownloadService.this.downloadDirectory);
				String title = getResourceStringOrDefault(getPackageName(), "downloading", "Downloading");
				// Shows the service as foreground with notification id 1, unless the feature
				// checked in IsGoogleHPE is present.
				StartForegroundWithCheck(1, getNotification(title, 0));
				Log.i("ZLOfflineDownload", "下载中...");
			}
		}

		public void setShouldDownloadWhenNoWifi(boolean val) {
			shouldDownloadWhenNoWifi = val;
		}

		public void SetDownloadPauseFreeSpaceThreshold(long val) {
			downloadPauseFreeSpaceThreshold = val;
		}

		public void SetDownloadTotalLengthAndLimitSpeed(long totalLength, long limitSpeed) {
			expectDownloadTotalLength = totalLength;
			downloadLimitSpeed = limitSpeed;
		}

		public boolean SetResourceString(HashMap<String, String> map) {
			if (map == null || map.isEmpty()) {
				mapResourceString = new HashMap<String, String>();
				Log.i("ZLOfflineDownload", "SetResourceString with params null or empty");
				return false;
			}

			mapResourceString = map;
			return true;
		}

		/**
		 * Index 1 with a single number, e.g. "80", sets targetProgress to 80; text with a dash
		 * such as "30-80" splits into two parts and leaves targetProgress unchanged. Index 0, null
		 * or empty text changes only the index.
		 */
		public void setNotifyStrategy(int downloadedStrategyIndex, String par) {
			Log.i("ZLOfflineDownload", String.format("setNotifyStrategy: %d - %s", downloadedStrategyIndex, par));
			DownloadService.this.downloadedStrategyIndex = downloadedStrategyIndex;
			if (downloadedStrategyIndex == 0 || par == null || par.length() < 1) {

			} else {
				String[] ranges = par.split("-");
				switch (downloadedStrategyIndex) {
					case 0:
						break;
					case 1: {
						if (ranges.length == 1) {
							targetProgress = Integer.parseInt(ranges[0]);
						}
					}
						break;

					default:
						break;
				}
			}
		}
	}

	/**
	 * Running byte totals across all added requests; onProgress divides the second by the first
	 * for the overall percentage.
	 */
	public long expectDownloadTotalLength = 0;
	public long alreadyDownloadTotalLength = 0;
	/**
	 * Passed to every new DownloadTask; SetDownloadTotalLengthAndLimitSpeed replaces it.
	 */
	public long downloadLimitSpeed = 4 * 1024 * 1024;
	/**
	 * Free-space floor in bytes for the timer check; 0 or below turns that check off.
	 */
	public long downloadPauseFreeSpaceThreshold = 0;
	private String sPref = WIFI;
	/**
	 * When true, downloads continue or resume without Wi-Fi; onCreate sets it from the connection
	 * at start.
	 */
	private boolean shouldDownloadWhenNoWifi = false;

	private DownloadBinder mBinder = new DownloadBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Enters the foreground at once with a blank notification on its own channel, then starts the
	 * network receiver and the disk-space timer. This startForeground call runs even when the HPE
	 * feature is present.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		NotificationChannel channel = new NotificationChannel(
				"offline_download_channel_01",
				"offline download",
				NotificationManager.IMPORTANCE_DEFAULT);
		channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
		channel.setSound(null, null);
		channel.enableVibration(false);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(channel);
		Notification notification = new NotificationCompat.Builder(this, "offline_download_channel_01")
				.setSmallIcon(this.getApplicationInfo().icon)
				.setContentTitle("")
				.setContentText("")
				.build();
		startForeground(1, notification);

		// Starting without Wi-Fi allows downloads on any network until the binder changes this.
		shouldDownloadWhenNoWifi = !isWifiConn();
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		receiver = new NetworkReceiver();
		// From API level 34 a runtime receiver must declare whether it is exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}

		// Holds the binder's lock so its checks and the pause or resume run as one step against
		// the queue methods.
		checkDiskFreeSpaceTask = new TimerTask() {
			@Override
			public void run() {
				synchronized (mBinder) {
					if (mBinder == null) {
						return;
					}

					if (downloadPauseFreeSpaceThreshold <= 0) {
						return;
					}

					long nAvailableSpace = mBinder.getAvailableSpaceInBytes();
					Log.i("ZLOfflineDownload", String.format("free space is %d, need space %d", nAvailableSpace,
							downloadPauseFreeSpaceThreshold));
					// Low space wins over resuming: pause first, and resume only once space is
					// back above the threshold and the network is allowed.
					if (nAvailableSpace < downloadPauseFreeSpaceThreshold && mBinder.hasDownloadTask()) {
						String title = getResourceStringOrDefault(getPackageName(), "download_pause_when_no_free_disk_space",  "Download Pause Because No Free Disk Space");
						pushNotify(title,-1);
						mBinder.pauseDownload();
					} else if (mBinder.isDownloadTaskPaused()) {
						if (isWifiConn() || shouldDownloadWhenNoWifi) {
							Log.i("ZLOfflineDownload", "resume download");
							mBinder.resumeDownload();
						}
					}
				}
			}
		};

		checkDiskFreeSpaceTimer = new Timer();
		// First run is immediate, then every 5000 ms until onDestroy cancels the timer.
		checkDiskFreeSpaceTimer.schedule(checkDiskFreeSpaceTask, 0, 5000);
	}

	/**
	 * With strategy 1, pushNotify scales shown progress so 100 percent of the download shows as
	 * this value.
	 */
	private int targetProgress = 100;
	private int downloadedStrategyIndex;

	/**
	 * Receives events from the current DownloadTask and turns them into notifications, native
	 * callbacks and, on success, the next queued start.
	 */
	class MyDownloadListener implements DownloadListener {
		private String downloadUrl;
		private String downloadDirectory;

		public MyDownloadListener(String downloadUrl, String downloadDirectory) {
			this.downloadUrl = downloadUrl;
			this.downloadDirectory = downloadDirectory;
		}

		@Override
		public void onProgress(float progress, long deltaBytes) {
			// deltaBytes is added to the running total, e.g. 50 MB done of 200 MB expected gives 25.
			// The title shows the expected total in whole megabytes, e.g. 314572800 bytes as "300".
			alreadyDownloadTotalLength += deltaBytes;
			if (expectDownloadTotalLength != 0) {
				float percent = alreadyDownloadTotalLength * 100f / expectDownloadTotalLength;
				String title = String.format(getResourceStringOrDefault(getPackageName(), "downloading_progress",
						"Downloading %s mb"), Long.toString(expectDownloadTotalLength / 1024 / 1024));
				pushNotify(title, (int) percent);
				nativeOnDownloadProgressBack(downloadUrl, downloadDirectory, progress, percent);
			}
		}

		@Override
		public void onSuccess() {
			downloadTask = null;
			nativeOnDownloadCallBack(downloadUrl, downloadDirectory, 0);
			// Chains the queue: the next request starts only after the current one succeeds, so
			// requests run in the order they were added.
			DownloadInfo info = mBinder.tryGetNextDownloadInfo();
			if (info != null) {
				mBinder.startDownload(info.downloadUrl, info.downloadDirectory, info.expectDownloadSize);
			} else {
				// Foreground stops but the notification is kept, then updated with the finish text
				// at 100.
				StopForegroundWithCheck(false);
				String title = "";
				switch (downloadedStrategyIndex) {
					case 0:
						title = getResourceStringOrDefault(getPackageName(), "download_success", "Download Finish");
						break;
					case 1:
						title = getResourceStringOrDefault(getPackageName(), "download_target", "Please return to the game");
						break;

					default:
						break;
				}
				pushNotify(title, 100);
				Log.i("ZLOfflineDownload", "下载成功");
				nativeOnAllDownloadCallBack(0);
				// Strategy and totals are reset only after the whole queue is done, so the next
				// batch starts from zero.
				downloadedStrategyIndex = 0;
				alreadyDownloadTotalLength = 0;
				expectDownloadTotalLength = 0;
			}
		}

		@Override
		public void onFailed() {
			onTaskFailed();
		}

		@Override
		public void onPaused() {
			Log.i("ZLOfflineDownload", "下载暂停");
			nativeOnDownloadCallBack(downloadUrl, downloadDirectory, -2);
		}

		@Override
		public void onCanceled() {
			downloadTask = null;
			StopForegroundWithCheck(true);
			Log.i("ZLOfflineDownload", "下载取消");
			nativeOnDownloadCallBack(downloadUrl, downloadDirectory, -4);
			nativeOnAllDownloadCallBack(-1);
		}

		@Override
		public void onResume() {
			Log.i("ZLOfflineDownload", "下载唤醒");
			nativeOnDownloadCallBack(downloadUrl, downloadDirectory, -3);
		}
	}

	/**
	 * Shared by the low-space check in startDownload and task failures; it clears the task, drops
	 * foreground and reports failure for both the request and the whole batch. The queue is left
	 * as is.
	 */
	private void onTaskFailed() {
		downloadTask = null;
		StopForegroundWithCheck(true);
		String title = getResourceStringOrDefault(getPackageName(), "download_fail", "Download Fail");
		pushNotify(title,-1);
		Log.i("ZLOfflineDownload", "下载失败");

		nativeOnDownloadCallBack(downloadUrl, downloadDirectory, -1);
		nativeOnAllDownloadCallBack(-2);
	}

	/**
	 * Strategy 1 scales progress, e.g. 50 with targetProgress 80 gives 40, and -1 gives 0 after
	 * integer division; either way no bar is drawn for 0 or below. Any index other than 0 or 1
	 * posts nothing.
	 */
	private void pushNotify(String title, int progress) {
		NotificationManager manager = getNotificationManager();
		switch (downloadedStrategyIndex) {
			case 0:
				break;
			case 1: {
				progress = progress * targetProgress / 100;
			}
				break;

			default:
				return;
		}
		manager.notify(1, getNotification(title, progress));
	}

	/**
	 * Stops the connectivity callbacks and the five-second timer, so neither touches the binder
	 * after the service ends.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (receiver != null) {
			unregisterReceiver(receiver);
		}

		if (checkDiskFreeSpaceTimer != null) {
			checkDiskFreeSpaceTimer.cancel();
		}
	}

	// 断网后自动暂停下载
	private NetworkReceiver receiver = new NetworkReceiver();

	/**
	 * On each connectivity change, resumes a paused task when Wi-Fi is up or other networks are
	 * allowed, and otherwise posts a notice and pauses the running task.
	 */
	class NetworkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			connectivityManager.getActiveNetworkInfo();
			if (isWifiConn() || shouldDownloadWhenNoWifi) {
				if (mBinder != null && mBinder.isDownloadTaskPaused()) {
					Log.i("ZLOfflineDownload", "resume download");
					mBinder.resumeDownload();
				}
			} else {
				Log.i("ZLOfflineDownload", "not wifi, pause");
				if (mBinder != null && mBinder.hasDownloadTask()) {
					String title = getResourceStringOrDefault(getPackageName(), "download_pause_when_no_wifi",  "Download Pause Because No WIFI");
					pushNotify(title,-1);
					mBinder.pauseDownload();
				}
			}
		}
	}

	// 第一个参数：下载资源的路径。第二个参数：下载到手机的位置路径。第三个参数：下载成功（0）、失败(-1)、暂停（-2）、唤醒（-3）、取消(-4)
	public native void nativeOnDownloadCallBack(String downloadUrl, String downloadDirectory, int reason);

	public native void nativeOnDownloadProgressBack(String downloadUrl, String downloadDirectory, float percent,
			float totalLength);

	// 所有下载结束：成功(0)、取消(-1)、失败(-2)
	public native void nativeOnAllDownloadCallBack(int reason);
}
