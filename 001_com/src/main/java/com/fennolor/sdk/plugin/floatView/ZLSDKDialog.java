package com.fennolor.sdk.plugin.floatView;

import android.app.Activity;

/**
 * Yes/no dialog with a content text, a confirm and a cancel button (layouts zl_sdk_dialog_*).
 */
public class ZLSDKDialog extends ZLDialog {

    public ZLSDKDialog(Activity activity) {
        super(activity, "zl_sdk_dialog");
    }
}
