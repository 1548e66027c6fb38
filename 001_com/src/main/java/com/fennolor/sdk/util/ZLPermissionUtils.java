/*
 * Asks Android for a group of runtime permissions in which granting any one counts as success, and
 * walks the user through explanatory, retry and app-settings dialogs. requestLeastOnePermissions
 * stores the activity and permission list in static fields, succeeds at once on pre-Marshmallow
 * devices or when one permission is already granted, and otherwise shows a tip dialog whose
 * confirm button stores the callback and calls ActivityCompat.requestPermissions with code 500021.
 * The host must forward onRequestPermissionsResult and onActivityResult to the singleton, which
 * then reports success or offers a retry or the app settings screen (code 500020) and checks again
 * on return. requestingFlag blocks overlapping requests.
 */
package com.fennolor.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.http.ZLTimeCallbackListener;
import com.fennolor.sdk.plugin.floatView.ZLDialog;
import com.fennolor.sdk.plugin.floatView.ZLTipDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The singleton is not an Activity, so permission results reach it only when the host activity
 * forwards its own callbacks here.
 */
public class ZLPermissionUtils implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "ZLPermissionUtils";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static ZLPermissionUtils instance;
    /**
     * These static fields carry one request's state from requestLeastOnePermissions through the
     * dialogs to the two result handlers, so only one request can be tracked at a time.
     */
    private static Activity mActivity;
    private static ZLGetPermissionCallBack curGetPermissionCallBack;
    private static List<String> curRequestPermissions;
    /**
     * Set when a request starts and cleared on success, on refusal, on bad parameters or when the
     * user goes to settings; while set, new requests are turned away.
     */
    private boolean requestingFlag = false;


    public static ZLPermissionUtils getInstance() {
        if (instance == null) {
            synchronized (ZLPermissionUtils.class) {
                if (instance == null) {
                    instance = new ZLPermissionUtils();
                }
            }
        }
        return instance;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        try {
            ZLLog.getInstance().d(TAG + " onRequestPermissionsResult requestCode " + requestCode + " permissions " + Arrays.toString(permissions) + " grantResults " + Arrays.toString(grantResults));
            if (mActivity == null) {
                ZLLog.getInstance().d(TAG + " onRequestPermissionsResult mActivity is null!");
                return;
            }
            if (curRequestPermissions == null) {
                ZLLog.getInstance().d(TAG + " onPermissionResult curRequestPermissions is null");
                return;
            }

            // Only results for code 500021, the code used by getPermissions and by the retry
            // button, are handled; other codes are only logged.
            if (requestCode == 500021) {
                // Any single granted entry empties the whole list, which is the "at least one"
                // rule. For example, requesting [A, B] with results [DENIED, GRANTED] clears the
                // list and reaches onSuccess.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        curRequestPermissions.clear();
                    }
                }
                if (curRequestPermissions.size() == 0) {
                    //已获取相关权限
                    requestingFlag = false;
                    curGetPermissionCallBack.onSuccess();
                    // Dropping the callback after success means a later onActivityResult sees null
                    // and only logs.
                    curGetPermissionCallBack = null;
                } else {
                    // Android returns true here after a plain denial and false once the user chose
                    // not to be asked again; only the first permission is checked. True leads to a
                    // retry dialog, false to a settings dialog.
                    boolean canAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, curRequestPermissions.get(0));

                    if (canAskAgain) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ZLDialog zlPermissionDialog = new ZLDialog(mActivity);
                                zlPermissionDialog.setCancelable(false);
                                zlPermissionDialog.setContent(getResourceString("permission_request_popup_tips_content"));
                                zlPermissionDialog.setTitle(getResourceString("permission_title_action"));
                                zlPermissionDialog.setConfirmBtnText(getResourceString("permission_btn_sure"));
                                zlPermissionDialog.setCancelBtnText(getResourceString("permission_btn_refuse"));
                                zlPermissionDialog.setOnYesClickListener(new ZLDialog.OnYesClickListener() {

                                    @Override
                                    public void onYesClick() {
                                        // 重新请求权限
                                        getPermission(requestCode, curRequestPermissions.toArray(new String[0]));
                                    }
                                });
                                zlPermissionDialog.setOnNoClickListener(new ZLDialog.OnNoClickListener() {
                                    @Override
                                    public void onNoClick() {
                                        requestingFlag = false;
                                        // The failure message is the list's toString form, for
                                        // example "[android.permission.CAMERA]".
                                        curGetPermissionCallBack.onFail(curRequestPermissions.toString());
                                    }
                                });
                                zlPermissionDialog.show();
                            }
                        });
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ZLDialog zlPermissionDialog = new ZLDialog(mActivity);
                                zlPermissionDialog.setCancelable(false);
                                zlPermissionDialog.setContent(getResourceString("permission_setting_popup_tips_content"));
                                zlPermissionDialog.setTitle(getResourceString("permission_title_action"));
                                zlPermissionDialog.setConfirmBtnText(getResourceString("permission_btn_setting"));
                                zlPermissionDialog.setCancelBtnText(getResourceString("permission_btn_refuse"));
                                zlPermissionDialog.setOnYesClickListener(new ZLDialog.OnYesClickListener() {

                                    @Override
                                    public void onYesClick() {
                                        // The flow then continues in onActivityResult once the
                                        // user returns from the settings screen.
                                        showPermissionSettings();
                                    }
                                });
                                zlPermissionDialog.setOnNoClickListener(new ZLDialog.OnNoClickListener() {
                                    @Override
                                    public void onNoClick() {
                                        requestingFlag = false;
                                        curGetPermissionCallBack.onFail(curRequestPermissions.toString());
                                    }
                                });
                                zlPermissionDialog.show();
                            }
                        });
                    }
                }
            } else {
                ZLLog.getInstance().d(TAG + " onRequestPermissionsResult curRequestCode not match this permission!");
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so the callback may receive neither success nor
            // failure.
            Log.e("", "", e);
            ZLLog.getInstance().d(TAG + " onRequestPermissionsResult error! msg = " + e.getMessage());
        }
    }

    /**
     * Returns true as soon as one permission is granted; an empty list returns false.
     */
    public boolean checkLeastOnePermissions(Activity checkActivity, List<String> permissions) {
        ZLLog.getInstance().d(TAG + " checkLeastOnePermissions permissions " + permissions.toString());
        if (checkActivity == null) {
            ZLLog.getInstance().d(TAG + " checkLeastOnePermissions checkActivity is null!");
            return false;
        }

        for (String permission : permissions) {
            if (checkSelfPermission(checkActivity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false at the first missing permission; an empty list returns true.
     */
    public boolean checkAllPermissions(Activity checkActivity, List<String> permissions) {
        ZLLog.getInstance().d(TAG + " checkAllPermissions permissions " + permissions.toString());
        if (checkActivity == null) {
            ZLLog.getInstance().d(TAG + " checkAllPermissions checkActivity is null!");
            return false;
        }

        for (String permission : permissions) {
            if (!checkSelfPermission(checkActivity, permission)) {
                return false;
            }
        }
        return true;
    }

    private boolean checkSelfPermission(Activity checkActivity, String permission) {
        ZLLog.getInstance().d(TAG + " checkSelfPermission permission" + permission);
        if (checkActivity == null) {
            ZLLog.getInstance().d(TAG + " checkSelfPermission checkActivity is null!");
            return false;
        }

        // Saves the activity only if none is stored yet, so getResourceString can work after a
        // plain check.
        if (mActivity == null) {
            mActivity = checkActivity;
        }

        try {
            return ActivityCompat.checkSelfPermission(checkActivity, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            Log.e("", "", e);
            // A failed check counts as granted.
            return true;
        }
    }

    public synchronized void requestLeastOnePermissions(final Activity activity, List<String> permissions, final ZLGetPermissionCallBack zlGetPermissionCallBack) {
        ZLLog.getInstance().d(TAG + " requestLeastOnePermissions start!");
        // A busy call returns without calling its callback. The timer's onStopTimer clears the
        // flag, so a later call can proceed even if the running flow never finished.
        if (requestingFlag) {
            ZLLog.getInstance().d(TAG + " ZLPermissionUtils requestLeastOnePermissions requesting!");
            TimerUtil.startTimer(1.0F, 5.0F, new ZLTimeCallbackListener() {
                @Override
                public void onStartTimer() {
                }

                @Override
                public void onPerTimeChange() {
                }

                @Override
                public void onStopTimer() {
                    requestingFlag = false;
                }
            });
            return;
        }
        requestingFlag = true;

        // The flag is reset only when there is a callback to report to; with a null callback it
        // stays set until the busy-path timer clears it.
        if (permissions == null || permissions.size() == 0 || zlGetPermissionCallBack == null || activity == null) {
            ZLLog.getInstance().d(TAG + " requestLeastOnePermissions params error!");
            if (zlGetPermissionCallBack != null) {
                requestingFlag = false;
                zlGetPermissionCallBack.onFail(permissions == null ? "null" : permissions.toString());
            } else {
                ZLLog.getInstance().d(TAG + " requestLeastOnePermissions params error zlGetPermissionCallBack null!");
            }
            return;
        }

        mActivity = activity;
        // The caller's list object itself is stored and later emptied with clear(), so it must be
        // a list that supports removal.
        curRequestPermissions = permissions;
        // Before Marshmallow, permissions are granted at install time, so success is reported at
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            requestingFlag = false;
            zlGetPermissionCallBack.onSuccess();
        } else {
            // Emptying the list in the middle of this for-each loop is survived only because the
            // size check right after it returns before the iterator advances.
            for (String requestPermission : curRequestPermissions) {
                if (checkSelfPermission(mActivity, requestPermission)) {
                    ZLLog.getInstance().d(TAG + " 已获取相关权限:" + requestPermission);
                    curRequestPermissions.clear();
                }
                if (curRequestPermissions.size() == 0) {
                    requestingFlag = false;
                    zlGetPermissionCallBack.onSuccess();
                    return;
                }
            }
            // A tip dialog explains the request first; its only button starts the system prompt,
            // and there is no cancel path here.
            try {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ZLTipDialog zlTipDialog = new ZLTipDialog(mActivity);
                        zlTipDialog.setCancelable(false);
                        zlTipDialog.setContent(getResourceString("permission_external_storage_request") + "\n\n" + getResourceString("permission_external_storage"));
                        zlTipDialog.setTitle(getResourceString("permission_title_request"));
                        zlTipDialog.setOnYesClickListener(new ZLTipDialog.OnYesClickListener() {
                            @Override
                            public void onYesClick() {
                                // The callback is stored in the static field only at this point,
                                // just before the system prompt is shown.
                                getPermissions(curRequestPermissions.toArray(new String[0]), zlGetPermissionCallBack);
                            }
                        });
                        zlTipDialog.show();
                    }
                });
            } catch (Exception e) {
                Log.e("", "", e);
                ZLLog.getInstance().d(TAG + " 开始权限请求时，出现异常");
            }
        }
    }

    private void getPermissions(String[] permissions, ZLGetPermissionCallBack zlGetPermissionCallBack) {
        ZLLog.getInstance().d(TAG + " 获取了如下权限：" + Arrays.toString(permissions));
        curGetPermissionCallBack = zlGetPermissionCallBack;
        // 500021 is the request code that onRequestPermissionsResult matches.
        getPermission(500021, permissions);
    }

    private void getPermission(final Integer getPermissionCode, final String[] permissions) {
        ZLLog.getInstance().d(TAG + " getPermission start!");
        // The request is posted to the UI thread because dialog callbacks and the caller may run
        // elsewhere.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(mActivity, permissions, getPermissionCode);
            }
        });
    }

    private void showPermissionSettings() {
        ZLLog.getInstance().d(TAG + " showPermissionSettings start!");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before leaving for settings, so the user cannot end up with
                // it stuck on when returning.
                requestingFlag = false;
                // 跳转到应用设置界面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", mActivity.getApplicationContext().getPackageName(), null);
                intent.setData(uri);
                // 500020 is the code onActivityResult uses to recognise the return from this
                // screen.
                mActivity.startActivityForResult(intent, 500020);
            }
        });
    }

    /**
     * Looks up a string resource by name in the app's own package. If there is no activity or the
     * lookup fails (an id of 0 makes getString throw), the name itself is returned, so the dialogs
     * show the key text.
     */
    public static String getResourceString(String name) {
        if (mActivity == null) {
            ZLLog.getInstance().d(TAG + "getResourceString mActivity is null!");
            return name;
        }
        try {
            int id = mActivity.getResources().getIdentifier(name, "string", mActivity.getPackageName());
            return mActivity.getResources().getString(id);
        } catch (Exception e) {
            Log.e("", "", e);
            ZLLog.getInstance().d(TAG + "getResourceString get string error!");
            return name;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ZLLog.getInstance().d(TAG + " onActivityResult requestCode " + requestCode + " resultCode " + resultCode + " data " + (data == null ? "null" : data.toString()));
        // Only the return from the settings screen opened by showPermissionSettings is handled.
        if (requestCode != 500020) {
            ZLLog.getInstance().d(TAG + "onActivityResult not getPermission setting back!");
            return;
        }
        if (mActivity != null && curGetPermissionCallBack != null) {
            if (curRequestPermissions == null) {
                ZLLog.getInstance().d(TAG + " onActivityResult curRequestPermissions is null");
                return;
            }
            // The same any-one rule applies here; break stops the loop right after the list is
            // cleared.
            for (String requestPermission : curRequestPermissions) {
                if (checkSelfPermission(mActivity, requestPermission)) {
                    curRequestPermissions.clear();
                    break;
                }
            }
            if (curRequestPermissions.size() == 0) {
                //已获取相关权限
                curGetPermissionCallBack.onSuccess();
            } else {
                // This dialog is built without runOnUiThread, so the host must forward this call
                // from the main thread, as Activity.onActivityResult is.
                ZLTipDialog tipDialog = new ZLTipDialog(mActivity);
                tipDialog.setCancelable(false);
                tipDialog.setContent(getResourceString("permission_deny_close_game"));
                tipDialog.setTitle(getResourceString("permission_title_request"));
                tipDialog.setOnYesClickListener(new ZLTipDialog.OnYesClickListener() {
                    @Override
                    public void onYesClick() {
                        requestingFlag = false;
                        // The flag was already cleared in showPermissionSettings; this keeps it
                        // cleared before reporting failure.
                        curGetPermissionCallBack.onFail(curRequestPermissions.toString());
                    }
                });
                tipDialog.show();
            }
        } else {
            ZLLog.getInstance().d(TAG + " onActivityResult data info error!");
        }
    }

    /**
     * onSuccess means at least one requested permission is granted; onFail gets the remaining
     * permission list as text, or "null" when no list was passed.
     */
    public interface ZLGetPermissionCallBack {
        void onSuccess();

        void onFail(String msg);
    }
}
