/*
 * Handles the server reply to a user JSON web token request. The body is parsed into a string map,
 * the progress dialog is closed, and a retcode of exactly "0" passes the userJwt field to the
 * callback on the main thread. Any other retcode, including a missing one, goes to
 * FennoLorSDK.checkErrorType first. An error dialog built from retcode and errormsg is shown only
 * when that check returns false. Transport failures reach onError as a resource key, which is
 * turned into a dialog message.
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

public class GetUserJsonWebTokenResponse extends HttpResponseListener {

    private GetUserJsonWebTokenCallback mCallback;
    protected Activity mContext;

    public interface GetUserJsonWebTokenCallback {
        public void onResult(String userJwt);
    }

    public GetUserJsonWebTokenResponse(Activity context, GetUserJsonWebTokenCallback callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    @Override
    public void onResponse(String info) {
        LogUtil.LogD("GetUserJsonWebTokenResponse="+info);
        Map<String, String> mapData = JSONUtil.getStringMap(info);
        FennoLorSDK.closeDailog();

        String ret = mapData.get("retcode");
        if (!"0".equals(ret)) {
            if (FennoLorSDK.checkErrorType(ret, null)) {
                return;
            }
            String errormsg = "";
            if (mapData.containsKey("errormsg")) {
                errormsg = mapData.get("errormsg");
            }

            FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(ret, errormsg), "", null);
            return;
        }
        try {
            // The token is read before the runnable is posted, so an exception from formatString
            // lands in the catch below and shows the parameter_error text. Exceptions thrown later
            // inside the callback are outside this try.
            final String userJwt = StringUtil.formatString(mapData.get("userJwt"));
            FennoLorSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onResult(userJwt);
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
