package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for Facebook's link share content. */
public class ShareLinkContent extends ShareContent {
	/**
	 * There is no getContentUrl here, unlike the SDK's share content.
	 */
	private final Uri contentUrl;

	private ShareLinkContent(Uri contentUrl) {
		this.contentUrl = contentUrl;
	}

	public static class Builder {
		private Uri contentUrl;

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(contentUrl);
		}
	}
}
