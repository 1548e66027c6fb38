package com.fennolor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fennolor.ZLUtility.ZLUtility;

import java.util.List;

/**
 * The game's permission flow. Dialog 1 explains before the system prompt; after a refusal the
 * system may ask again, and dialog 2 asks to try once more; after a refusal for good, dialog 3
 * leads to the app's settings page. Every end of the flow reports whether the permission is
 * granted, to the engine through ZLUtility.onPermissionResult when the request came from it.
 */
public class ZLPermission {
    private static final String TAG = "ZLPermission";
    public static final int PERMISSION_REQUEST_CODE = 10002;
    /**
     * The flow waiting for the system prompt. The host hands results on without arguments, so the
     * permission is checked again when one arrives.
     */
    private static ZLPermission requesting;

    private final Activity mActivity;
    private boolean mIsNativeReq;
    private String mPermission;
    private List<AlterDialogStr> mDialogs;

    public static class AlterDialogStr {
        String title;
        String content;
        String confirmButtonStr;
        String cancelButtonStr;

        public AlterDialogStr(String title, String content, String confirmButtonStr, String cancelButtonStr) {
            this.title = title;
            this.content = content;
            this.confirmButtonStr = confirmButtonStr;
            this.cancelButtonStr = cancelButtonStr;
        }
    }

    public ZLPermission(Activity activity) {
        mActivity = activity;
    }

    public void GetPermission(boolean isNativeReq, String permissionStr, List<AlterDialogStr> dialogs) {
        mIsNativeReq = isNativeReq;
        mPermission = permissionStr;
        mDialogs = dialogs;
        if (isGranted()) {
            report();
        } else {
            showDialog(dialogs.get(0), new Runnable() {
                @Override
                public void run() {
                    request();
                }
            });
        }
    }

    /**
     * Returns false when no flow of this class waits for a result, so the caller handles it.
     */
    public static boolean OnRequestPermissionsResult() {
        final ZLPermission permission = requesting;
        if (permission == null) {
            return false;
        }
        requesting = null;
        if (permission.isGranted()) {
            permission.report();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(permission.mActivity, permission.mPermission)) {
            permission.showDialog(permission.mDialogs.get(1), new Runnable() {
                @Override
                public void run() {
                    permission.request();
                }
            });
        } else {
            AlterDialogStr str = permission.mDialogs.get(2);
            permission.ShowAppDetailSettingAlterDialog(permission.mIsNativeReq, permission.mPermission,
                    str.title, str.content, str.confirmButtonStr, str.cancelButtonStr);
        }
        return true;
    }

    public void ShowAppDetailSettingAlterDialog(boolean isNativeReq, String permissionStr, String title,
                                                String content, String confirmButtonStr, String cancelButtonStr) {
        mIsNativeReq = isNativeReq;
        mPermission = permissionStr;
        showDialog(new AlterDialogStr(title, content, confirmButtonStr, cancelButtonStr), new Runnable() {
            @Override
            public void run() {
                GetAppDetailSettingIntent();
                report();
            }
        });
    }

    public void GetAppDetailSettingIntent() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        mActivity.startActivity(intent);
    }

    private void request() {
        requesting = this;
        ActivityCompat.requestPermissions(mActivity, new String[]{mPermission}, PERMISSION_REQUEST_CODE);
    }

    private boolean isGranted() {
        return ContextCompat.checkSelfPermission(mActivity, mPermission) == PackageManager.PERMISSION_GRANTED;
    }

    private void report() {
        int granted = isGranted() ? 1 : 0;
        Log.i(TAG, "permission " + mPermission + " granted " + granted + " isNativeReq " + mIsNativeReq);
        if (mIsNativeReq) {
            ZLUtility.onPermissionResult(PERMISSION_REQUEST_CODE, mPermission, granted);
        }
    }

    /**
     * The dialog can only be left through a button; cancel ends the flow.
     */
    private void showDialog(final AlterDialogStr str, final Runnable onConfirm) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builder.setTitle(str.title);
                builder.setMessage(str.content);
                builder.setCancelable(false);
                builder.setPositiveButton(str.confirmButtonStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm.run();
                    }
                });
                builder.setNegativeButton(str.cancelButtonStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report();
                    }
                });
                builder.create().show();
            }
        });
    }
}
