package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.callback.ZLLoginWithTokenExtCallBack;

/**
 * The reply to a login with an SDK account's token: onSuccess with the account, else onFail with state, msg and retcode.
 */
public class LoginWithTokenExtResponse extends AccountExtResponse {

    public LoginWithTokenExtResponse(Activity context, ZLLoginWithTokenExtCallBack callback) {
        super(callback::onSuccess, callback::onFail);
    }
}
