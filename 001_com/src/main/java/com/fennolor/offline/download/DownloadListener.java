package com.fennolor.offline.download;

/**
 * Events of one DownloadTask, delivered on the UI thread to the service's listener: progress as the
 * file fraction with the bytes added since the last report, then one outcome. onResume is sent when a
 * paused download is resumed.
 */
public interface DownloadListener {
	void onProgress(float progress, long deltaBytes);

	void onSuccess();

	void onFailed();

	void onPaused();

	void onCanceled();

	void onResume();
}
