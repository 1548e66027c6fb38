package com.fennolor.sdk.plugin;

import android.app.Activity;

/**
 * Handles the guest login reply as LoginWithTokenResponse does; a guest has no saved account key
 * yet.
 */
public class GuestLoginResponse extends LoginWithTokenResponse {

    public GuestLoginResponse(Activity context) {
        super(context, null);
    }
}
