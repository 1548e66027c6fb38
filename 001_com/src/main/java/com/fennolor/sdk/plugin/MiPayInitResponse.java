/*
 * Parses the server reply to a payment init request, closes the progress dialog, and on retcode
 * "0" delivers the webHookUrl field to the callback on the main thread. Other retcodes, including
 * a missing one, are first offered to FennoLorSDK.checkErrorType. When that returns false, an
 * error dialog shows the text that ErrorConstant.GetErrorDesc builds from retcode and errormsg. A
 * failure while reading the URL shows the parameter_error resource string instead.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

public class MiPayInitResponse extends HttpResponseListener {

    private MiPayInitCallback mCallback;
    protected Activity mContext;

    public interface MiPayInitCallback {
        public void onResult(String url);
    }

    public MiPayInitResponse(Activity context, MiPayInitCallback callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    @Override
    public void onResponse(String info) {
        LogUtil.LogD("MiPayInitResponse="+info);
        Map<String, String> mapData = JSONUtil.getStringMap(info);
        FennoLorSDK.closeDailog();

        String ret = mapData.get("retcode");
        // It is filled only on the failure path and stays empty when the reply has no errormsg
        // key.
        String errormsg = "";
        if (!"0".equals(ret)) {
            if (FennoLorSDK.checkErrorType(ret, null)) {
                return;
            }
            if (mapData.containsKey("errormsg")) {
                errormsg = mapData.get("errormsg");
            }

            FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(ret, errormsg), "", null);
            return;
        }
        try {
            final String webHookUrl = StringUtil.formatString(mapData.get("webHookUrl"));
            FennoLorSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onResult(webHookUrl);
                }
            });
        } catch (Exception ex) {
            Log.w("","",ex);
            FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"),"",null);
        }
    }

    @Override
    public void onError(String error) {
        FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(error),"",null);
    }
}
