package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;

/**
 * The signature reply during init: as GetSignResponse, but a failure ends init with
 * INIT_GET_SIG_ERROR, so init can be called again.
 */
public class GetSignResponseNewThread extends GetSignResponse {

    public GetSignResponseNewThread(Activity context, ZLGetHttpInfoCallbackListener callback) {
        super(context, callback);
    }

    @Override
    protected void onFail(String msg) {
        FennoLorSDK.closeDailog();
        FennoLorSDK.mInitStatus = InitStatus.UNINITED;
        if (FennoLorSDK.mListener != null) {
            FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.INIT_GET_SIG_ERROR, msg);
        }
    }
}
