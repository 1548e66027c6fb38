package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for Huawei's Task: a finished result or failure, handed to the listeners on the main thread. */
public class Task<TResult> {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private final TResult result;
	private final Exception exception;

	public Task(TResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public Task<TResult> addOnSuccessListener(final OnSuccessListener<TResult> listener) {
		if (exception == null) {
			handler.post(() -> listener.onSuccess(result));
		}
		return this;
	}

	public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
		if (exception != null) {
			handler.post(() -> listener.onFailure(exception));
		}
		return this;
	}
}
