package com.google.android.play.core.review;

/** Stand-in for Play's in-app review ticket: one per requested review flow. */
public class ReviewInfo {
	ReviewInfo() {
	}
}
