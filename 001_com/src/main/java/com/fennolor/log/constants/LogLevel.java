package com.fennolor.log.constants;

/**
 * Severity of a log record; the declaration order is the order of severity.
 */
public enum LogLevel {
	DEBUG, INFO, WARN, ERROR
}
