package com.zalmemex.adjustplugin.listeners;

import java.util.HashMap;

/**
 * Receives AdjustManager's asynchronous results, such as the Google advertising id.
 */
public interface AdjustListener {
    void onListener(HashMap<String, String> result);
}
