/*
 * Turns Firebase Messaging's asynchronous tasks into JSON strings for the caller.
 * getFirebaseMessageToken answers with code 0 and {isSuccess, token}, and subscribeToTopic answers
 * with code 1 and {isSuccess, topic}; result() builds both. The answer arrives later in the task's
 * completion callback, not when the method returns. unsubscribeFromTopic only logs its outcome,
 * and the class keeps no state.
 */
package com.zalmemex.firebaseplugin;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalmemex.firebaseplugin.listeners.FirebaseMessageListener;
import com.fennolor.log.ZLLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * FirebaseMessageManager 单例管理类. Results come as JSON: the token with code 0, a topic
 * subscription with code 1.
 */
public class FirebaseMessageManager {

    private static final String TAG = "FirebaseMessageManager";

    private static volatile FirebaseMessageManager single = null;

    public static FirebaseMessageManager getInstance() {
        if (single == null) {
            synchronized (FirebaseMessageManager.class) {
                if (single == null) {
                    single = new FirebaseMessageManager();
                }
            }
        }
        return single;
    }

    public void subscribeToTopic(HashMap<String, String> params, final FirebaseMessageListener listener) {
        // The topic is read from params, and a null map gives a null topic.
        final String topic = params == null ? null : params.get("topic");
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                ZLLog.getInstance().d(TAG + " - subscribeToTopic " + topic + " : " + task.isSuccessful());
                if (listener != null) {
                    // The topic is echoed back with the outcome, and failure shows only as
                    // isSuccess false.
                    listener.onListener(1, result(task, "topic", topic));
                }
            }
        });
    }

    public void unsubscribeFromTopic(HashMap<String, String> params) {
        final String topic = params == null ? null : params.get("topic");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                ZLLog.getInstance().d(TAG + " - unsubscribeFromTopic " + topic + " : " + task.isSuccessful());
            }
        });
    }

    public void getFirebaseMessageToken(final FirebaseMessageListener listener) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (listener != null) {
                    // getResult is read only for a successful task; a failed one gives token ""
                    // with isSuccess false.
                    listener.onListener(0, result(task, "token", task.isSuccessful() ? task.getResult() : ""));
                }
            }
        });
    }

    /**
     * A null value becomes an empty string, so a null topic is sent as "topic":"". If put throws,
     * the error is logged and the JSON built so far is returned.
     */
    private static String result(Task<?> task, String key, String value) {
        JSONObject json = new JSONObject();
        try {
            json.put("isSuccess", task.isSuccessful());
            json.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            ZLLog.getInstance().e(TAG, e);
        }
        return json.toString();
    }
}
