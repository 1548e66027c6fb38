package com.zalmemex.ads.listeners;

import java.util.Map;

/**
 * Receives each ad impression's data.
 */
public interface ZLIronSourceImpressionDataListener {
    void onImpressionDataListener(Map<String, String> map);
}
