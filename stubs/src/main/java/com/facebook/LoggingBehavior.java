package com.facebook;

/** Stand-in for Facebook's LoggingBehavior: the kinds of logging the SDK can switch on. */
public enum LoggingBehavior {
	APP_EVENTS
}
