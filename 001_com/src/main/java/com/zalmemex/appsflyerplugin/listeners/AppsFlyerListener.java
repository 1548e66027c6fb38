package com.zalmemex.appsflyerplugin.listeners;

import java.util.HashMap;

/**
 * Receives AppsFlyerManager's results: deep link data, event send results and invite links.
 */
public interface AppsFlyerListener {
    void onListener(HashMap<String, String> map);
}
