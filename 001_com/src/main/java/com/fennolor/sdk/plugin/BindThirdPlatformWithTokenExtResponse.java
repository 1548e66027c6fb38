package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.callback.ZLBindThirdPlatformWithTokenExtCallBack;

/**
 * The reply to binding a third-party account to an SDK account: onSuccess with the account, else onFail with state, msg and retcode.
 */
public class BindThirdPlatformWithTokenExtResponse extends AccountExtResponse {

    public BindThirdPlatformWithTokenExtResponse(Activity context, ZLBindThirdPlatformWithTokenExtCallBack callback) {
        super(callback::onSuccess, callback::onFail);
    }
}
