package com.fennolor.sdk.constant;

public enum InitStatus {
	UNINITED, INITING, INITED
}
