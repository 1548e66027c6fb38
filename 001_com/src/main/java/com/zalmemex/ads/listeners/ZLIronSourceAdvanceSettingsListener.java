package com.zalmemex.ads.listeners;

import java.util.Map;

/**
 * Receives the result of an advanced setting: 1001 = segment set, with the values applied.
 */
public interface ZLIronSourceAdvanceSettingsListener {
    void onAdvanceSettingsListener(int functionCode, Map<String, String> params);
}
