/*
 * A bare onResponse notification that carries no data at all.
 */
package com.fennolor.sdk.http;

public interface ZLGetHttpInfoCallbackListener {
	void onResponse();
}
