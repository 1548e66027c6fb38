package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Facebook's share dialog: records what is shared and reports it shared, with a post
 * id made locally, on the main thread.
 */
public class ShareDialog {
	private static final List<ShareContent> shared = new ArrayList<ShareContent>();

	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(ShareContent content) {
		synchronized (shared) {
			shared.add(content);
		}
		final FacebookCallback<Sharer.Result> shareCallback = callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (shareCallback != null) {
					shareCallback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
				}
			}
		});
	}
}
