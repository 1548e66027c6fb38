package com.fennolor.sdk.plugin.floatView;

import android.content.Context;

/**
 * Tip dialog with a title, a content text and a confirm button (layouts zl_tip_dialog_*).
 */
public class ZLTipDialog extends ZLDialog {

    public ZLTipDialog(Context context) {
        super(context, "zl_tip_dialog");
    }
}
