package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.callback.ZLThirdLoginWithTokenExtCallBack;

/**
 * The reply to a third-party login with the platform's token: onSuccess with the account, else onFail with state, msg and retcode.
 */
public class ThirdLoginWithTokenExtResponse extends AccountExtResponse {

    public ThirdLoginWithTokenExtResponse(Activity context, ZLThirdLoginWithTokenExtCallBack callback) {
        super(callback::onSuccess, callback::onFail);
    }
}
