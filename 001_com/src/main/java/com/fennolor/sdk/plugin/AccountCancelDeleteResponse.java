/*
 * Turns the server's reply to an account-deletion cancel into one dialog. The JSON reply is read
 * into a string map and the progress dialog is closed first. The message comes from retcode, or
 * from the transport error's resource name, and is shown with mListener attached, so the login
 * flow goes on only when the user confirms.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.util.JSONUtil;

import java.util.Map;

/**
 * Handles the reply to cancelling an account's deletion: a dialog tells the outcome, and its
 * confirm button reports to the login flow's listener.
 */
public class AccountCancelDeleteResponse extends HttpResponseListener {
    protected Activity mContext;
    private ZLCallbackListener mListener;

    public AccountCancelDeleteResponse(Activity context, ZLCallbackListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    public void onResponse(String info) {
        ZLLog.getInstance().d("AccountCancelDeleteResponse=" + info);
        Map<String, String> mapData = JSONUtil.getStringMap(info);
        FennoLorSDK.closeDailog();
        String ret = mapData.get("retcode");
        // Only retcode "0" counts as success. Any other value, a missing one included, goes to
        // GetErrorDesc together with the server's errormsg.
        String tip = "0".equals(ret) ? FennoLorSDK.getResourceString("account_cancel_delete_success") : ErrorConstant.GetErrorDesc(ret, mapData.get("errormsg"));
        FennoLorSDK.showDailogError(mContext, tip, "", mListener);
    }

    @Override
    public void onError(String error) {
        FennoLorSDK.closeDailog();
        FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(error), "", mListener);
    }
}
