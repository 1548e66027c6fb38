package com.fennolor.sharesdk;

public interface ZLThirdSDKLoginCallback {
    /**
     * token and uid identify the account to the SDK server (media_token, media_code).
     */
    void onSuccess(String token, String uid, String nickname, String email);

    void onFailed(String msg);
}
