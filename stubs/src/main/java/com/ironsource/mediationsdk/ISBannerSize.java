package com.ironsource.mediationsdk;

/** Stand-in for ironSource's banner sizes. */
public class ISBannerSize {
	public static final ISBannerSize BANNER = new ISBannerSize();
}
