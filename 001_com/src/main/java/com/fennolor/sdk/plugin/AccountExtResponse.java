package com.fennolor.sdk.plugin;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.function.Consumer;

/**
 * The reply of a stand-alone account request, which goes to the caller's callback, not the common
 * listener, and changes no saved account: on retcode "0" the reply's account with state "0";
 * otherwise state "1" with msg and retcode (retcode "" for a transport error).
 */
class AccountExtResponse extends HttpResponseListener {
    private final Consumer<HashMap<String, String>> mOnSuccess;
    private final Consumer<HashMap<String, String>> mOnFail;

    AccountExtResponse(Consumer<HashMap<String, String>> onSuccess, Consumer<HashMap<String, String>> onFail) {
        this.mOnSuccess = onSuccess;
        this.mOnFail = onFail;
    }

    @Override
    public void onResponse(String info) {
        ZLLog.getInstance().d(getClass().getSimpleName() + "=" + info);
        HashMap<String, String> result = new HashMap<String, String>(JSONUtil.getStringMap(info));
        String ret = result.remove("retcode");
        String errormsg = result.remove("errormsg");
        if (!"0".equals(ret)) {
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + info + "}");
            onFail(ret, ErrorConstant.GetErrorDesc(ret, errormsg));
            return;
        }
        result.put("state", "0");
        result.put("msg", "success");
        mOnSuccess.accept(result);
    }

    @Override
    public void onError(String error) {
        onFail("", FennoLorSDK.getResourceString(error));
    }

    private void onFail(String retcode, String msg) {
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("state", "1");
        result.put("msg", msg);
        result.put("retcode", StringUtil.formatString(retcode));
        mOnFail.accept(result);
    }
}
