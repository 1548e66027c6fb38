/*
 * Wraps the process-wide Firebase Remote Config instance in a lazily created singleton that keeps
 * no state of its own; each of its three methods goes straight to
 * FirebaseRemoteConfig.getInstance(). setDefaultsAsync loads in-app defaults from an XML resource.
 * fetchAndActive reports the fetch outcome to a listener as a small JSON string under function
 * code 0. getParam reads one value as text when the request names type "0".
 */
package com.zalmemex.firebaseplugin;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalmemex.firebaseplugin.listeners.FirebaseRemoteListener;
import com.fennolor.log.ZLLog;

import java.util.Map;

/**
 * FirebaseRemoteManager 单例管理类
 */
public class FirebaseRemoteManager {

    private static final String TAG = "FirebaseRemoteManager";

    /**
     * volatile makes a thread that reads a non-null value here see a fully constructed manager,
     * which the double-checked locking in getInstance depends on.
     */
    private static volatile FirebaseRemoteManager single = null;

    public static FirebaseRemoteManager getInstance() {
        if (single == null) {
            synchronized (FirebaseRemoteManager.class) {
                // Checked again under the lock because two threads can both pass the first check;
                // without it each would create its own manager.
                if (single == null) {
                    single = new FirebaseRemoteManager();
                }
            }
        }
        return single;
    }

    /**
     * The in-app defaults, an xml resource.
     */
    public void setDefaultsAsync(int xmlResId) {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(xmlResId);
    }

    /**
     * Fetches and activates the remote values; answers code 0 with {"isSuccess"}.
     */
    public void fetchAndActive(Activity activity, final FirebaseRemoteListener listener) {
        // The completion callback fires once, whether the fetch succeeded or failed;
        // task.isSuccessful() reflects that outcome only, not whether new values were activated.
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                ZLLog.getInstance().d(TAG + " - fetchAndActivate : " + task.isSuccessful());
                if (listener != null) {
                    // The JSON is built by concatenation; a boolean prints as true or false, so a
                    // failed fetch sends {"isSuccess":false}.
                    listener.onListener(0, "{\"isSuccess\":" + task.isSuccessful() + "}");
                }
            }
        });
    }

    /**
     * paramType "0" reads paramKey as text; other types are not known and answer null.
     */
    public String getParam(Map<String, String> params) {
        // Comparing from the literal side treats a missing "paramType" key (null) as unknown
        // instead of throwing.
        if ("0".equals(params.get("paramType"))) {
            return FirebaseRemoteConfig.getInstance().getString(params.get("paramKey"));
        }
        ZLLog.getInstance().e(TAG, "getParam unknown paramType : " + params);
        // null tells the caller that the type was not recognised; for example, paramType "1" lands
        // here after the error log.
        return null;
    }
}
