package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for Facebook's shared video. */
public class ShareVideo {
	/**
	 * There is no getLocalUrl here, unlike the SDK.
	 */
	private final Uri localUrl;

	private ShareVideo(Uri localUrl) {
		this.localUrl = localUrl;
	}

	public static class Builder {
		private Uri localUrl;

		public Builder setLocalUrl(Uri localUrl) {
			this.localUrl = localUrl;
			return this;
		}

		public ShareVideo build() {
			return new ShareVideo(localUrl);
		}
	}
}
