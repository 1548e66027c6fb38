package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.util.JSONUtil;

import java.util.Map;

/**
 * Handles the guest login reply as LoginWithTokenResponse does, and keeps the guest's openid and
 * token, so the user centre can tell the game when this guest is bound to another account.
 */
public class GuestLoginResponse extends LoginWithTokenResponse {

    public GuestLoginResponse(Activity context) {
        super(context, null);
    }

    @Override
    public void onResponse(String info) {
        Map<String, String> mapData = JSONUtil.getStringMap(info);
        if ("0".equals(mapData.get("retcode"))) {
            FennoLorSDK.saveBindGuestOpenid = mapData.get("userid");
            FennoLorSDK.saveBindGuestToken = mapData.get("token");
        }
        super.onResponse(info);
    }
}
