package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;

import java.util.Map;

/**
 * Handles the reply to cancelling the pending bill after a third-party pay error: on retcode "0"
 * the bill is dropped from the current pay info; a failure is only logged.
 */
public class CancelBillResponse extends HttpResponseListener {
    protected Activity mContext;

    public CancelBillResponse(Activity context) {
        this.mContext = context;
    }

    @Override
    public void onResponse(String info) {
        ZLLog.getInstance().d("CancelBillResponse=" + info);
        Map<String, String> mapData = JSONUtil.getStringMap(info);
        String ret = mapData.get("retcode");
        if (!"0".equals(ret)) {
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + info + "}");
            return;
        }
        if (FennoLorSDK.get_curPayInfo() != null) {
            FennoLorSDK.get_curPayInfo().remove("bill_id");
        }
    }

    @Override
    public void onError(String error) {
        ZLLog.getInstance().d("CancelBillResponse error " + error + " url " + url);
    }
}
