package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' Task: ends with a result or a failure, which is handed to its
 * listeners on the main thread.
 */
public class Task<T> {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final List<OnCompleteListener<T>> listeners = new ArrayList<OnCompleteListener<T>>();
	private boolean complete;
	private T result;
	private Exception exception;

	/**
	 * Play services puts these factories on Tasks, not on Task.
	 */
	public static <T> Task<T> forResult(T result) {
		Task<T> task = new Task<T>();
		task.setResult(result);
		return task;
	}

	public static <T> Task<T> forException(Exception exception) {
		Task<T> task = new Task<T>();
		task.setException(exception);
		return task;
	}

	public synchronized void setResult(T result) {
		this.result = result;
		finish();
	}

	public synchronized void setException(Exception exception) {
		this.exception = exception;
		finish();
	}

	private void finish() {
		complete = true;
		for (OnCompleteListener<T> listener : listeners) {
			post(listener);
		}
		listeners.clear();
	}

	private void post(final OnCompleteListener<T> listener) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Task.this);
			}
		});
	}

	public synchronized Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
		if (complete) {
			post(listener);
		} else {
			listeners.add(listener);
		}
		return this;
	}

	public synchronized boolean isComplete() {
		return complete;
	}

	public synchronized boolean isSuccessful() {
		return complete && exception == null;
	}

	/**
	 * Throws when the task failed, as Play services does.
	 */
	public synchronized T getResult() {
		// An unfinished task returns null here, where Play services throws IllegalStateException,
		// and a failure is wrapped in a plain RuntimeException rather than
		// RuntimeExecutionException.
		if (exception != null) {
			throw new RuntimeException(exception);
		}
		return result;
	}

	public synchronized Exception getException() {
		return exception;
	}
}
