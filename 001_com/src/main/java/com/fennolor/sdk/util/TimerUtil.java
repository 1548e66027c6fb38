package com.fennolor.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.fennolor.sdk.http.ZLTimeCallbackListener;

/**
 * One timer on the main thread: onStartTimer at once, onPerTimeChange every period and
 * onStopTimer when the total has passed. Stopping it early, or starting another, still ends it
 * with onStopTimer.
 */
public class TimerUtil {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static ZLTimeCallbackListener curListener;

	public static synchronized void startTimer(float periodSec, float totalSec, final ZLTimeCallbackListener listener) {
		stopTimer();
		curListener = listener;
		final long period = (long) (periodSec * 1000);
		final long end = System.currentTimeMillis() + (long) (totalSec * 1000);
		listener.onStartTimer();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (System.currentTimeMillis() >= end) {
					stopTimer();
					return;
				}
				listener.onPerTimeChange();
				handler.postDelayed(this, period);
			}
		}, period);
	}

	public static synchronized void stopTimer() {
		handler.removeCallbacksAndMessages(null);
		ZLTimeCallbackListener listener = curListener;
		curListener = null;
		if (listener != null) {
			listener.onStopTimer();
		}
	}
}
