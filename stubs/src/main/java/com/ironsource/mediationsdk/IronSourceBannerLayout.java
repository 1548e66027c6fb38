package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/** Stand-in for ironSource's banner view: an empty frame. */
public class IronSourceBannerLayout extends FrameLayout {
	BannerListener bannerListener;
	boolean destroyed;

	IronSourceBannerLayout(Activity activity) {
		super(activity);
	}

	public void setBannerListener(BannerListener listener) {
		bannerListener = listener;
	}
}
