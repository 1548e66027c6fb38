package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.callback.ZLGetGuestUserIdCallBack;

/**
 * The reply to a background guest login: the guest account with state "0", else state "1" with
 * msg and retcode. The SDK's own login is left as it is.
 */
public class GetGuestUserIdBackgroundResponse extends AccountExtResponse {

    public GetGuestUserIdBackgroundResponse(Activity context, ZLGetGuestUserIdCallBack callback) {
        super(callback::onGetUserIdCallBack, callback::onGetUserIdCallBack);
    }
}
