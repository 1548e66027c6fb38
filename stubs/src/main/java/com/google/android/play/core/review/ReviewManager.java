package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play's in-app review: a requested flow is granted, and a launched flow completes
 * (Play never tells whether the player reviewed). Records the flows launched.
 */
public class ReviewManager {
	private static final List<ReviewInfo> launched = new ArrayList<ReviewInfo>();

	public Task<ReviewInfo> requestReviewFlow() {
		return Task.forResult(new ReviewInfo());
	}

	public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
		if (reviewInfo == null) {
			return Task.forException(new IllegalArgumentException("no review info"));
		}
		synchronized (launched) {
			launched.add(reviewInfo);
		}
		return Task.forResult(null);
	}

	public static List<ReviewInfo> getLaunchedFlows() {
		synchronized (launched) {
			return new ArrayList<ReviewInfo>(launched);
		}
	}
}
