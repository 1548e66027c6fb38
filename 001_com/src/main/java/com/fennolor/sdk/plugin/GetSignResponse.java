/*
 * Reads the signature reply into a string map and branches on retcode. On success it stores sig
 * and sig_life through the account info before the optional callback runs. A bad retcode and a
 * transport error both go through onFail, which subclasses override to change how a failure is
 * reported.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;

import java.util.Map;

/**
 * Handles the signature reply: on retcode "0" the signature and its life are saved and the
 * callback runs; otherwise the failure is shown in an error dialog.
 */
public class GetSignResponse extends HttpResponseListener {
    protected Activity mContext;
    private ZLGetHttpInfoCallbackListener mCallback;

    public GetSignResponse(Activity context, ZLGetHttpInfoCallbackListener callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    @Override
    public void onResponse(String info) {
        ZLLog.getInstance().d("GetSignResponse=" + info);
        Map<String, String> mapData = JSONUtil.getStringMap(info);
        String ret = mapData.get("retcode");
        if (!"0".equals(ret)) {
            ZLLog.getInstance().e(LogStep.STEPCODE_INIT_GET_SIG_RESPONSE_CODE_ERROR, "{retcode=" + ret + "}");
            onFail(ErrorConstant.GetErrorDesc(ret, mapData.get("errormsg")));
            return;
        }
        FennoLorSDK.getAccountInfo().saveSignature(mapData.get("sig"), mapData.get("sig_life"));
        // The callback may be null; then success only saves the signature.
        if (mCallback != null) {
            mCallback.onResponse();
        }
    }

    @Override
    public void onError(String error) {
        ZLLog.getInstance().e(LogStep.STEPCODE_INIT_GET_SIG_RESPONSE_EXCEPTION, "{error=" + error + "}");
        // The transport error is a resource name, looked up here to get the text that is shown.
        onFail(FennoLorSDK.getResourceString(error));
    }

    /**
     * The overridable failure step: this version closes the progress dialog and shows the message
     * with a null listener, so the dialog's confirm button reports to nothing.
     */
    protected void onFail(String msg) {
        FennoLorSDK.closeDailog();
        FennoLorSDK.showDailogError(mContext, msg, "", null);
    }
}
