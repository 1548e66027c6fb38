/*
 * Callback that reports a platform's init with a message.
 */
package com.fennolor.sharesdk;

public interface ZLThirdSDKInitCallBack {
    void onSuccess(String msg);
}
