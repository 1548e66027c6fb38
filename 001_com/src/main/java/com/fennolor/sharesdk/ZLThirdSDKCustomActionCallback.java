/*
 * Callback for a platform's custom action result, given as a string map.
 */
package com.fennolor.sharesdk;

import java.util.HashMap;

public interface ZLThirdSDKCustomActionCallback {
    void onCustomActionCallback(HashMap<String, String> callbackInfo);
}
