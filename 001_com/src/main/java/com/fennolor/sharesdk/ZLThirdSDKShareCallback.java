package com.fennolor.sharesdk;

public interface ZLThirdSDKShareCallback {
    /**
     * stateCode is one of ZLThirdSDKBase.SHARE_SUCCESS, SHARE_CANCEL, SHARE_FAIL.
     */
    void onShareResult(int stateCode, String message);
}
