package com.facebook.share.model;

/** Stand-in for Facebook's video share content. */
public class ShareVideoContent extends ShareContent {
	/**
	 * There is no getVideo here, unlike the SDK.
	 */
	private final ShareVideo video;

	private ShareVideoContent(ShareVideo video) {
		this.video = video;
	}

	public static class Builder {
		private ShareVideo video;

		public Builder setVideo(ShareVideo video) {
			this.video = video;
			return this;
		}

		public ShareVideoContent build() {
			return new ShareVideoContent(video);
		}
	}
}
