/*
 * Ends the init chain. The hidden-platform reply is parsed into a string map, and the progress
 * dialog is closed on every path. Then either the UI config and the SDK's init flags are set, or
 * the shared init status goes back to UNINITED through onFail. The status fields live on
 * FennoLorSDK, so this response writes state the rest of the SDK reads. A retcode that
 * checkErrorType takes over is left to it and is not reported as an init error.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;

import java.util.Map;

/**
 * Handles the hidden-platform reply, the last step of init: on retcode "0" it fills ZLUIConfig,
 * marks init done and sends INIT_SUCCESS; otherwise init ends with INIT_GET_THIRD_PLATFORM_ERROR.
 */
public class GetUIConfigResponse extends HttpResponseListener {
    protected Activity mContext;

    public GetUIConfigResponse(Activity context) {
        this.mContext = context;
    }

    @Override
    public void onResponse(String info) {
        ZLLog.getInstance().d("GetUIConfigResponse=" + info);
        Map<String, String> mapData = JSONUtil.getStringMap(info);
        FennoLorSDK.closeDailog();
        String ret = mapData.get("retcode");
        if (!"0".equals(ret)) {
            ZLLog.getInstance().e(LogStep.STEPCODE_INIT_GET_SHOW_PLATFORM_CODE_ERROR, "{retcode=" + ret + "}");
            // 10038 fetches a new signature, after which init asks again.
            if (FennoLorSDK.checkErrorType(ret, null)) {
                // When checkErrorType returns true it has taken this code, so no
                // INIT_GET_THIRD_PLATFORM_ERROR is sent and the init status is not reset here.
                return;
            }
            onFail(ErrorConstant.GetErrorDesc(ret, mapData.get("errormsg")));
            return;
        }
        ZLUIConfig.getInstance().setHidePlatform(mapData.get("hide_platform"));
        FennoLorSDK.is_get_show_plat = true;
        FennoLorSDK.mInitStatus = InitStatus.INITED;
        ZLLog.getInstance().i(LogStep.STEPCODE_INIT_GET_SHOW_PLATFORM_SUCCESS, "{hide_platform=" + mapData.get("hide_platform") + "}");
        ZLLog.getInstance().i(LogStep.STEPCODE_INIT_SUCCESS, "");
        // In stand-alone mode init() has already sent INIT_SUCCESS.
        if (FennoLorSDK.mListener != null && !FennoLorSDK.isSdkStandAlone()) {
            // The listener's message is the server index from HttpConstant, turned into a string.
            FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.INIT_SUCCESS, String.valueOf(HttpConstant.getZlSvrIndex()));
        }
    }

    @Override
    public void onError(String error) {
        ZLLog.getInstance().e(LogStep.STEPCODE_INIT_GET_SHOW_PLATFORM_EXCEPTION, "{error=" + error + "}");
        // The dialog is closed here because onFail itself does not close it.
        FennoLorSDK.closeDailog();
        onFail(FennoLorSDK.getResourceString(error));
    }

    private void onFail(String msg) {
        // The status is reset before the listener is called, so a listener that starts init again
        // sees UNINITED.
        FennoLorSDK.mInitStatus = InitStatus.UNINITED;
        if (FennoLorSDK.mListener != null) {
            FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.INIT_GET_THIRD_PLATFORM_ERROR, msg);
        }
    }
}
