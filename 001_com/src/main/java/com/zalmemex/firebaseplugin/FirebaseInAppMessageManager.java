/*
 * Registers one click listener with Firebase In-App Messaging when the single instance is built,
 * and reports each click to whichever listener was set last. The listener may be set after
 * getInstance; clicks that come before it is set are logged but not passed on.
 */
package com.zalmemex.firebaseplugin;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.zalmemex.firebaseplugin.listeners.FirebaseInAppMessageListener;
import com.fennolor.log.ZLLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FirebaseInAppMessageManager 单例管理类. A clicked message goes to the listener with code 0 as
 * JSON {campaignId, campaignName, actionUrl, data}.
 */
public class FirebaseInAppMessageManager {

    private static final String TAG = "FirebaseInAppMessageManager";

    private static volatile FirebaseInAppMessageManager single = null;

    /**
     * Read on every click, so replacing it redirects later clicks, and setting null stops
     * delivery.
     */
    private FirebaseInAppMessageListener mListener;

    private FirebaseInAppMessageManager() {
        FirebaseInAppMessaging.getInstance().addClickListener(new FirebaseInAppMessagingClickListener() {
            @Override
            public void messageClicked(InAppMessage inAppMessage, Action action) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("campaignId", inAppMessage.getCampaignMetadata().getCampaignId());
                    json.put("campaignName", inAppMessage.getCampaignMetadata().getCampaignName());
                    // A click with no action, or with an action that has no URL, gives an empty
                    // actionUrl instead of a missing value.
                    json.put("actionUrl", action == null || action.getActionUrl() == null ? "" : action.getActionUrl());
                    // The message's custom key-value data is nested as an object under "data".
                    json.put("data", new JSONObject(inAppMessage.getData()));
                    ZLLog.getInstance().d(TAG + " - messageClicked : " + json);
                    if (mListener != null) {
                        mListener.onListener(0, json.toString());
                    }
                } catch (JSONException e) {
                    ZLLog.getInstance().e(TAG, e);
                }
            }
        });
    }

    public static FirebaseInAppMessageManager getInstance() {
        if (single == null) {
            synchronized (FirebaseInAppMessageManager.class) {
                if (single == null) {
                    single = new FirebaseInAppMessageManager();
                }
            }
        }
        return single;
    }

    public void setFirebaseInAppMessageListener(FirebaseInAppMessageListener listener) {
        mListener = listener;
    }
}
