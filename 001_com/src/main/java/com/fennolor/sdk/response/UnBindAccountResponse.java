package com.fennolor.sdk.response;

import android.app.Activity;
import android.util.Log;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.plugin.ZLUserCenterWebActivity;
import com.fennolor.sdk.util.AccountSaveInfo;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * Handles the reply to a change of the account's bindings. The reply carries the account as it is
 * now: it replaces the current saved account, goes to the game as REFRESH_ACCOUNTINFO and is pushed
 * into the user centre page. An error code goes to checkErrorType, else to an error dialog.
 */
public class UnBindAccountResponse extends HttpResponseListener {
    protected Activity mContext;
    private String mBindType;

    public UnBindAccountResponse(Activity context, String bindType) {
        this.mContext = context;
        this.mBindType = bindType;
    }

    @Override
    public void onResponse(String response) {
        ZLLog.getInstance().d("UnBindAccountResponse " + mBindType + " = " + response);
        FennoLorSDK.closeDialog();
        Map<String, String> retMap = JSONUtil.getStringMap(response);
        String retCode = retMap.get("retcode");
        if (!"0".equals(retCode)) {
            if (FennoLorSDK.checkErrorType(retCode, null)) {
                return;
            }
            FennoLorSDK.showDialogError(mContext, ErrorConstant.GetErrorDesc(retCode, StringUtil.formatString(retMap.get("errormsg"))), "", null);
            return;
        }
        retMap.remove("retcode");
        AccountSaveInfo accountInfo = FennoLorSDK.getAccountInfo();
        accountInfo.removeAccountType(accountInfo.getCurAccount());
        accountInfo.saveAccountInfo(Integer.parseInt(retMap.get("usertype")), retMap);
        FennoLorSDK.refreshAccountInfoCallBcak(retMap);
        onAccountChanged(new JSONObject(retMap).toString());
    }

    /**
     * Runs after the changed account is saved and reported: pushes it into the user centre page.
     */
    protected void onAccountChanged(String accountJson) {
        try {
            ZLUserCenterWebActivity.reloadWebPage(accountJson);
        } catch (Exception e) {
            Log.e("", "", e);
        }
    }

    @Override
    public void onError(String error) {
        FennoLorSDK.closeDialog();
        FennoLorSDK.showDialogError(mContext, FennoLorSDK.getResourceString(error), "", null);
    }
}
