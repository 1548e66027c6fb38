package com.facebook.share.model;

/** Stand-in for Facebook's share content base type. */
public abstract class ShareContent {
}
