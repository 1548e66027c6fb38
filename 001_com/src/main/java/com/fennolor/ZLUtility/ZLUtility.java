/*
 * Bridges native code and the Android platform: native code calls action with an action name and a
 * string map, and action hands the request to a private helper and returns a string result, or an
 * empty string when there is none. Work that must run on the UI thread or off the caller's thread
 * is posted, and its outcome goes back through static native callbacks such as onAsyncActionEnd,
 * onBattery, onGetHostByNameAsync and onSaveImageToAlbum. Some results reach native code in two
 * steps: a helper caches a value in a static field on the UI thread, signals onAsyncActionEnd, and
 * a later call reads the cache. The static currentZLUtility links platform entry points such as
 * onRequestPermissionsResult and onActivityResult back to the live instance, so the constructor
 * has to run before they fire.
 */
package com.fennolor.ZLUtility;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Debug;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fennolor.browser.ZLBrowser;
import com.fennolor.photoutil.ImageFilePath;
import com.fennolor.sdk.ZLPermission;
import com.fennolor.sdk.http.TencenHttpDnsMgr;
import com.fennolor.sdk.photo.ZLPhotoUtils;
import com.tencent.msdk.dns.MSDKDnsResolver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ZLUtility {
    /**
     * Set by every constructor call, so it always points to the most recently built instance.
     * onActivityResult reads its mActivity directly, so an instance must exist before a gallery or
     * camera result arrives.
     */
    static public ZLUtility currentZLUtility;
    /**
     * The activity every helper uses for system services, UI-thread posting, window access and
     * starting intents.
     */
    Activity mActivity;
    /**
     * Created lazily on the UI thread by ToggleScreenShotListener and kept, so later toggles start
     * or stop the same manager.
     */
    public ScreenShotListenManager ssListener;
    /**
     * Built in the constructor; the permission wrappers still check it for null before forwarding.
     */
    private ZLPermission m_PermissionMgr;

    public ZLUtility(Activity activity) {
        Log.i(TAG, "ZLUtility Constructor called with currentActivity = " + activity);
        mActivity = activity;
        currentZLUtility = this;
        this.m_PermissionMgr = new ZLPermission(activity);

        // Looks up Debug.dumpReferenceTables once and builds a Debug instance through its declared
        // constructor, made accessible first; both are cached in static fields for dumpRefTables.
        // Any failure nulls both fields, so dumpRefTables then does nothing.
        try {
            Class DebugClass = Class.forName("android.os.Debug");
            dumpRefTablesFunc = DebugClass.getDeclaredMethod("dumpReferenceTables");
            Constructor c = DebugClass.getDeclaredConstructor();
            c.setAccessible(true);
            dumpRefTablesParam = c.newInstance();
        } catch (Exception e) {
            dumpRefTablesFunc = null;
            dumpRefTablesParam = null;
            Log.d("zlutility", "failed to get dumpReferenceTables func");
        }
    }

    /**
     * The handler does nothing with the thread or the throwable, so an exception that reaches it
     * leaves no log or report from this class.
     */
    public static class ExceptionHandler implements Thread.UncaughtExceptionHandler {
        public void uncaughtException(Thread t, Throwable e) {
        }
    }

    /**
     * Invokes the cached method only when the constructor's lookup succeeded; an exception from
     * the call is printed, not thrown to the caller.
     */
    static public void dumpRefTables() {
        try {
            if (dumpRefTablesFunc != null) {
                dumpRefTablesFunc.invoke(dumpRefTablesParam);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Method dumpRefTablesFunc;
    static Object dumpRefTablesParam;

    /**
     * Each call returns a new handler instance.
     */
    public static Thread.UncaughtExceptionHandler getOnDestroyObj() {
        return new ExceptionHandler();
    }

    /**
     * Static native methods are bound through JNI at run time; calling one before the native
     * library that defines it is loaded throws UnsatisfiedLinkError.
     */
    public native static void onCallLua(String functionName, final String args);

    public native static void onDestroy();

    /**
     * Returns without effect when getExternalFilesDir gives null, as when shared storage is
     * unavailable. Otherwise a file named force-anr in the app's external files directory makes
     * the process send SIGNAL_QUIT to itself.
     */
    public static void checkForceANR(Context context) {
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            String dir = externalFilesDir.getAbsolutePath();
            File forceAnrOp = new File(dir + "/force-anr");
            if (forceAnrOp.exists()) {
                Log.i("ForceANR", "force anr flag detected");

                int pid = android.os.Process.myPid();

                android.os.Process.sendSignal(pid, android.os.Process.SIGNAL_QUIT); // to trigger ANR

                // The flag file is deleted after the signal, so one created file triggers one
                // signal; the next check finds nothing.
                forceAnrOp.delete();
            }
        }
    }

    public native static void onLowMemory(int levelFreeMemory);

    public native static void onMsg(String type);

    public native static void onPermissionResult(int requestCode, String permission, int granted);

    /**
     * networktype values come from getNetworkType: 1 for Wi-Fi, 2 for cellular, 0 for anything
     * else.
     */
    public native static void onNetworkAvailable(int networktype);
    public native static void onNetworkCapabilitiesChanged(int networktype);
    public native static void onNetworkLost();
    public native static void onNetworkLosing();
    public native static void onNetworkUnavailable();

    /**
     * Sends one onPermissionResult per entry, with 1 for granted and any other result as 0;
     * permissions is indexed by the grantResults position, so both arrays must have the same
     * length. Empty arrays, which the platform gives for an interrupted request, produce no
     * callback.
     */
    private void _onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        for(int i = 0; i < grantResults.length; i++) {
            if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                onPermissionResult(requestCode, permissions[i], 1);
            } else {
                onPermissionResult(requestCode, permissions[i], 0);
            }
        }
    }
    /**
     * level is a percentage or -1, temperature is the raw EXTRA_TEMPERATURE value in tenths of a
     * degree Celsius, and status is a BatteryManager status code.
     */
    public native void onBattery(int level, int temperature, int status);

    /**
     * A non-null batteryLevelRcvr marks that monitoring has started; getBattery uses it so the
     * receiver is registered at most once.
     */
    private IntentFilter batteryLevelFilter;
    private BroadcastReceiver batteryLevelRcvr;

    /**
     * The first check skips posting when monitoring is already running; the repeat check on the UI
     * thread covers two calls that both posted before either registered. Because
     * ACTION_BATTERY_CHANGED is sticky, registration delivers the current state at once, so the
     * first onBattery follows soon after.
     */
    private void getBattery() {
        if (batteryLevelRcvr != null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (batteryLevelRcvr == null)
                    monitorBatteryState();
            }
        });
    }

    /**
     * Static cache filled by getBrightness on the UI thread. It stays -1.0 until that runs; -1 is
     * also the window value that means "follow the system", so the two cases read the same.
     */
    private static float screenBrightness = -1.0f;

    /**
     * Changes only this window's brightness, not the system setting: values 0 to 1 set a level and
     * a negative value returns to the system level. The change is posted, so it has not taken
     * effect when action returns; errors are printed.
     */
    private void setBrightness(final float brightness) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
                    params.screenBrightness = brightness;
                    mActivity.getWindow().setAttributes(params);
                    Log.d("zlutility", String.format("set android brightness %f", brightness));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads only the cache written by getBrightness, without touching the window; call it after
     * onAsyncActionEnd("getBrightness") to get a current value.
     */
    private float getOldBrightness() {
        Log.d("zlutility", String.format("get android old brightness %f", screenBrightness));
        return screenBrightness;
    }

    /**
     * Reads the window value on the UI thread, stores it in screenBrightness, then signals
     * onAsyncActionEnd; when the attributes are null, no signal is sent.
     */
    private void getBrightness() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
                    if (params != null) {

                        screenBrightness = params.screenBrightness;
                        Log.d("zlutility", String.format("get android brightness %f", screenBrightness));
                        onAsyncActionEnd("getBrightness");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Scans cpu0, cpu1 and so on until a cpuinfo_max_freq file is missing and returns the largest
     * value read, in kHz as cpufreq reports it. For example cpu0 = 1800000, cpu1 = 2400000, cpu2
     * missing gives 2400000. A read or parse error ends the scan with the largest value so far,
     * and a missing cpu0 file gives 0.
     */
    private int getCpuMaxFrequency() {
        int maxFreq = 0;

        int index = 0;
        while (true) {
            String path = String.format("/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq", index);
            index++;
            try {
                File file = new File(path);
                // The scan stops at the first missing index, so a gap in core numbering hides the
                // cores after it.
                if (!file.isFile() || !file.exists()) {
                    return maxFreq;
                }

                FileReader fr = new FileReader(path);
                BufferedReader br = new BufferedReader(fr);
                String line = br.readLine();
                if (line != null) {
                    int freq = Integer.parseInt(line);
                    if (freq > maxFreq) {
                        maxFreq = freq;
                    }
                }
                br.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                return maxFreq;
            }
        }
    }

    /**
     * Returns the text after the first colon on the first line containing "Hardware", untrimmed:
     * "Hardware : ABC" gives " ABC". When no such line exists, or the line has no colon and
     * array[1] throws, the result is '$' followed by Build.HARDWARE. The leading '$' marks a value
     * taken from Build rather than from /proc/cpuinfo.
     */
    private String getCpuName() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = null;
            while ((text = br.readLine()) != null) {
                //提取hardware的值
                if (text.contains("Hardware")) {
                    String[] array = text.split(":");
                    br.close();
                    return array[1];
                }
            }
            br.close();
        } catch (Exception e) {
            return '$' + Build.HARDWARE;
        }
        return '$' + Build.HARDWARE;
    }

    /**
     * Result encoding: -1 when there is no usable active network, 100 for connected Wi-Fi, 0 when
     * the active network is neither. For mobile it is 200 plus the generation from
     * getNetworkClass, so LTE gives 204, HSPA 203 and an unlisted subtype 200. Wi-Fi is checked
     * first, so it wins when both report CONNECTED.
     */
    private int getNetworkState() {
        ConnectivityManager conman = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = conman.getActiveNetworkInfo();
        if (netinfo != null && netinfo.isAvailable()) {
            // A device without a Wi-Fi or mobile radio has no network info for it.
            NetworkInfo wifiInfo = conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
                return CONNECT_TYPE_WIFI;
            } else {
                NetworkInfo mobileInfo = conman.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return getNetworkClass(netinfo.getSubtype()) + CONNECT_TYPE_MOBILE;
                } else {
                    return CONNECT_TYPE_UNKNOWN;
                }
            }
        }
        return CONNECT_TYPE_UNAVAILABLE;
    }

    /**
     * Returns the first five digits of the subscriber ID, the IMSI's country and network code
     * part, or an empty string when the ID is null or shorter than five characters. A
     * SecurityException thrown by the platform reaches action's catch, which also returns an empty
     * string.
     */
    private String getNetworkProviderID() {
        String operator = "";
        TelephonyManager telManager =
                (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = telManager.getSubscriberId();
        if (IMSI != null && IMSI.length() >= 5) {
            operator = IMSI.substring(0, 5);
        }
        return operator;
    }

    /**
     * The receiver turns the raw level into a percentage by integer division: level 3 on scale 4
     * gives 75, and level 57 on scale 100 gives 57. A missing level or a scale of zero or less
     * leaves -1.
     */
    private void monitorBatteryState() {
        batteryLevelRcvr = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    int rawlevel = intent.getIntExtra("level", -1);
                    int scale = intent.getIntExtra("scale", -1);
                    int health = intent.getIntExtra("health", -1);
                    int status = intent.getIntExtra("status", -1);
                    int temperature = intent.getIntExtra("temperature", -1);
                    int level = -1;
                    if (rawlevel >= 0 && scale > 0) {
                        level = (rawlevel * 100) / scale;
                    }

                    // Any status outside charging, discharging, not charging and full, such as
                    // unknown, forces level to -1 even when the raw level was valid.
                    if (status != BatteryManager.BATTERY_STATUS_CHARGING &&
                            status != BatteryManager.BATTERY_STATUS_DISCHARGING &&
                            status != BatteryManager.BATTERY_STATUS_NOT_CHARGING &&
                            status != BatteryManager.BATTERY_STATUS_FULL) {
                        level = -1;
                    }

                    onBattery(level, temperature, status);
                }
            }
        };
        batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mActivity.registerReceiver(batteryLevelRcvr, batteryLevelFilter);
    }

    /**
     * Forwards to the permission manager when one exists, on the calling thread; any dialog
     * handling is up to ZLPermission.
     */
    private void showAppDetailSettingAlterDialog(boolean isNativeReq, String permissionStr,
                                                 String title, String content, String confirmButtonStr, String cancelButtonStr) {
        if(this.m_PermissionMgr != null) {
            this.m_PermissionMgr.ShowAppDetailSettingAlterDialog(isNativeReq, permissionStr, title, content, confirmButtonStr, cancelButtonStr);
        }
    }

    /**
     * Forwards to the permission manager when one exists; with none, the call has no effect.
     */
    private void getAppDetailSettingIntent() {
        if(this.m_PermissionMgr != null) {
            this.m_PermissionMgr.GetAppDetailSettingIntent();
        }
    }

    /**
     * Returns 0 at once; the request itself is posted to the UI thread, and any outcome comes
     * later through the permission manager. The three string sets are passed as a list in the
     * order 1, 2, 3, and ZLPermission decides when each is shown.
     */
    private int getPermission(final boolean isNativeReq, final String permissionStr,
                              final String title1, final String content1, final String confirmButtonStr1, final String cancelButtonStr1,
                              final String title2, final String content2, final String confirmButtonStr2, final String cancelButtonStr2,
                              final String title3, final String content3, final String confirmButtonStr3, final String cancelButtonStr3) {
        Log.i("ZLUtility", "getPermission " + title1 + " " + permissionStr + " " + content1 + " " + cancelButtonStr1 + " " + title2 + " " + content2 + " " + cancelButtonStr2 + " " + title3 + " " + content3 + " " + cancelButtonStr3);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_PermissionMgr != null) {
                    List<ZLPermission.AlterDialogStr> alterDialogStrs = new ArrayList<>();
                    alterDialogStrs.add(new ZLPermission.AlterDialogStr(title1, content1, confirmButtonStr1, cancelButtonStr1));
                    alterDialogStrs.add(new ZLPermission.AlterDialogStr(title2, content2, confirmButtonStr2, cancelButtonStr2));
                    alterDialogStrs.add(new ZLPermission.AlterDialogStr(title3, content3, confirmButtonStr3, cancelButtonStr3));
                    m_PermissionMgr.GetPermission(isNativeReq, permissionStr, alterDialogStrs);
                }
            }
        });
        return 0;
    }

    /**
     * The default applies only when the key is absent or mapped to null; any other value, an empty
     * string included, is returned unchanged.
     */
    private static String getValue(HashMap<String, String> params, String key, String defaultValue) {
        String value = params.get(key);
        if (value == null)
            return defaultValue;
        return value;
    }

    /**
     * Tells native code that a posted action has finished and its cached result can be read;
     * getBrightness and getSafeArea pass their own action names.
     */
    public static native void onAsyncActionEnd(String actionName);
    static String TAG = "zlutility";

    /**
     * Starts picking only when no pick is in progress; otherwise ZLPhotoUtils is asked whether its
     * in-progress flag should be reset. onActivityResult clears the flag when a gallery or camera
     * result arrives.
     */
    private void getImage(final HashMap<String, String> params) {
        if (!ZLPhotoUtils.getInstance().isGetImage()) {
            ZLPhotoUtils.getInstance().getImage(mActivity);
        } else {
            ZLPhotoUtils.getInstance().checkNeedReSetGetImage();
        }
    }

    /**
     * code 0 carries the resolved file path; code 1 carries the literal "failed".
     */
    public native static void onGetImage(int code, String data);

    /**
     * Requests a single permission on the UI thread; the result later arrives at the static
     * onRequestPermissionsResult with the same requestCode.
     */
    private void requestPermissions(final String permission, final int requestCode) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(mActivity, new String[]{permission}, requestCode);
            }
        });
    }

    /**
     * A result ZLPermission waits for goes to it; any other is reported to the engine.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // ZLPermission.OnRequestPermissionsResult is evaluated first on every result, even with no
        // instance, and only a false return lets the result reach _onRequestPermissionsResult.
        if (!ZLPermission.OnRequestPermissionsResult() && currentZLUtility != null) {
            currentZLUtility._onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * True only when the permission is currently granted to this app.
     */
    private boolean checkSelfPermission(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The platform returns false both when the permission was never requested and when the user
     * chose not to be asked again, so false alone does not tell those apart.
     */
    private boolean shouldShowRequestPermission(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
    }

    /**
     * Opens this app's system details page, where the user can change permissions; the page is
     * started from the UI thread.
     */
    private void showPermissionSettings() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromParts("package", mActivity.getApplicationContext().getPackageName(), null);
                intent.setData(uri);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * Waits for the HTTPDNS answer, at most the resolver's default timeout, and gives "0"
     * when it finds no address.
     */
    private String getHostByName(String domain) {
        // A one-element array lets the callback store its answer, and the latch, counted down by
        // the first callback, releases await. If the callback has already run, await returns at
        // once. action("getHostByName") runs this on the caller's thread and blocks it for up to
        // the timeout.
        final String[] ip = {null};
        final CountDownLatch answered = new CountDownLatch(1);
        TencenHttpDnsMgr.getTencenHttpDnsIpWithSdk(domain, new TencenHttpDnsMgr.DnsCallback() {
            @Override
            public void onResult(String result) {
                ip[0] = result;
                answered.countDown();
            }
        });
        try {
            // DEFAULT_DNS_TIMEOUT is a string read as milliseconds; a value that does not parse
            // throws NumberFormatException to action, which returns an empty string. An interrupt
            // ends the wait early and uses whatever answer arrived.
            answered.await(Long.parseLong(TencenHttpDnsMgr.DEFAULT_DNS_TIMEOUT), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Null or empty answers, including a timeout, become "0"; any other string is returned
        // exactly as the callback gave it.
        return TextUtils.isEmpty(ip[0]) ? "0" : ip[0];
    }

    /**
     * Each call starts its own thread, so calls can run at the same time. A found address gives
     * code 0 with that address, no address gives code 1 with "0", and logInfo is always "0". An
     * exception is logged and sends no callback at all.
     */
    private void getHostByNameAsync(final String domain) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String remoteAddr = getHostByName(domain);
                    if (remoteAddr.equals("0")) {
                        onGetHostByNameAsync(1, "0", "0");
                    } else {
                        onGetHostByNameAsync(0, remoteAddr, "0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "getHostByNameAsync tencen get url error!");
                }
            }
        }).start();
    }

    /**
     * HTTPDNS is initialized on the UI thread; action returns "true" right after posting, before
     * initialization has run.
     */
    private void startHttpDns(final String qqAppKey) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TencenHttpDnsMgr.initTencenHttpDns(mActivity);
            }
        });
    }

    /**
     * The open ID is passed to the MSDKDnsResolver singleton on the UI thread, after action has
     * already returned.
     */
    private void setDnsOpenId(final String openId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MSDKDnsResolver.getInstance().WGSetDnsOpenId(openId);
            }
        });
    }

    public native static void onGetHostByNameAsync(int code, String remoteAddr, String logInfo);

    /**
     * Passes the URL under the key "url" in a new map and asks the built-in browser singleton to
     * open it.
     */
    private void startWebView(final String urlStr) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", urlStr);
        ZLBrowser.getInstance(mActivity).pushBuiltInBrowserWebview(params, null);
    }

    /**
     * Restarts by scheduling the launch intent through AlarmManager and then exiting the process;
     * the alarm must be set before System.exit or nothing relaunches the app. Each failure path
     * only logs, and the app keeps running.
     */
    private void restart() {
        Context context = mActivity;
        try {
            //check if the context is given
            if (context != null) {
                //fetch the packagemanager so we can get the default launch activity
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    //check if we got the default intent
                    Intent startActivityIntent = pm.getLaunchIntentForPackage(context.getPackageName());
                    if (startActivityIntent != null) {
                        //create a pending intent so the application is restarted after System.exit(0) was called.
                        // We use an AlarmManager to call this intent in 100ms
                        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // A fixed request code with FLAG_CANCEL_CURRENT makes repeated restarts
                        // replace the earlier pending intent instead of adding another;
                        // FLAG_IMMUTABLE is required for pending intents on Android 12 and later.
                        int PENDING_INTENT_ID = 1105218881;
                        PendingIntent intent = PendingIntent.getActivity(context, PENDING_INTENT_ID, startActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // RTC uses wall-clock time and does not wake a sleeping device.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
                        //kill the application
                        Log.i(TAG, "Restart application...");
                        System.exit(0);
                    } else {
                        Log.e(TAG, "Was not able to restart application, mStartActivity null");
                    }
                } else {
                    Log.e(TAG, "Was not able to restart application, PM null");
                }
            } else {
                Log.e(TAG, "Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Was not able to restart application");
        }
    }

    /**
     * Values returned by getNetworkState: Wi-Fi 100, mobile 200 plus generation, 0 for an active
     * network that is neither, -1 for no network.
     */
    static final int CONNECT_TYPE_MOBILE = 200;
    static final int CONNECT_TYPE_UNAVAILABLE = -1;
    static final int CONNECT_TYPE_UNKNOWN = 0;
    static final int CONNECT_TYPE_WIFI = 100;

    /**
     * Maps a TelephonyManager subtype to a generation: 2, 3 or 4. Any subtype not listed,
     * including unknown and newer types such as NETWORK_TYPE_NR, gives 0.
     */
    protected int getNetworkClass(int networkType) {
        int networkClass;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkClass = 2;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkClass = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkClass = 4;
                break;
            default:
                networkClass = 0;
        }
        return networkClass;
    }

    /**
     * The whole job (file decode, PNG encode, MediaStore write) runs on the UI thread;
     * saveImageToAlbumAsync does the same work off it. Any exception, such as
     * FileNotFoundException for a missing path, reports code 1 with an empty name.
     */
    private void saveImageToAlbum(final String filename, final String nameInAlbum) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // insertImage
                try {
                    Uri uri = AzureInsertImage(mActivity.getContentResolver(), filename, nameInAlbum, null);
                    // notifyChange
                    mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    // callback
                    onSaveImageToAlbum(0, filename, nameInAlbum);

                } catch (Exception e) {
                    Log.e("saveImageToAlbum", filename);
                    Log.e("saveImageToAlbum", "saveImageToAlbum error！ info:" + e.getMessage());
                    onSaveImageToAlbum(1, filename, "");
                }
            }
        });
    }

    /**
     * The UI thread is used only to create and execute the AsyncTask, which the platform requires
     * to be started there; the save runs in doInBackground, so onSaveImageToAlbum is called from a
     * background thread. The default executor runs tasks one at a time, so several saves are done
     * in order.
     */
    private void saveImageToAlbumAsync(final String filename, final String nameInAlbum) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {
                        // Arguments arrive in the order given to execute: file path first, album
                        // name second.
                        String imageUriStr = params[0];
                        String nameInAlbum = params[1];
                        Log.i(TAG, "ZLUtility saveImageToAlbum AsyncTask doInBackground imageUriStr: " + imageUriStr + " nameInAlbum: " + nameInAlbum);

                        // insertImage
                        try {
                            Uri uri = AzureInsertImage(mActivity.getContentResolver(), imageUriStr, nameInAlbum, null);
                            // notifyChange
                            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                            // callback
                            onSaveImageToAlbum(0, imageUriStr, nameInAlbum);
                        } catch (Exception e) {
                            Log.e("saveImageToAlbum", imageUriStr);
                            Log.e("saveImageToAlbum", "saveImageToAlbum error！ info:" + e.getMessage());
                            onSaveImageToAlbum(1, imageUriStr, "");
                        }

                        return null;
                    }
                };

                task.execute(filename, nameInAlbum);
            }
        });
    }

    public native static void onSaveImageToAlbum(int code, String filename, String nameInAlbum);

    /**
     * Decodes the whole file as ARGB_8888 on the UI thread. Error codes are 0 with the bitmap, 1
     * when decodeFile returns null for an unreadable or non-image file, and 2 when an exception is
     * thrown. The bitmap is not recycled here.
     */
    private void getPictureData(final String filename) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    final Bitmap image = BitmapFactory.decodeFile(filename, options);

                    if (image != null) {
                        onGetPictureData(0, filename, image);
                    } else {
                        Log.e("getUriBitmap", "decodeStream data error filename:" + filename);
                        onGetPictureData(1, filename, null);
                    }
                } catch (Exception e) {
                    Log.e("getUriBitmap", "getUriBitmap data error！ info:" + e.getMessage());
                    onGetPictureData(2, filename, null);
                }
            }
        });
    }

    public native static void onGetPictureData(int errorcode, String filename, Bitmap bitmap);

    /**
     * On the UI thread, creates the manager with the application context the first time, and tries
     * again on later toggles while it is still null. Each shot path goes to onScreenShotRaw. Then
     * the manager starts or stops listening according to bActive.
     */
    public void ToggleScreenShotListener(final boolean bActive) {
        Log.i(TAG, "ZLUtility ToggleScreenShotListener:" + (bActive ? "true" : "false"));
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ssListener == null && mActivity != null) {
                        ssListener = ScreenShotListenManager.newInstance(mActivity.getApplicationContext());
                        if (ssListener != null) {
                            ssListener.setListener(new ScreenShotListenManager.OnScreenShotListener() {
                                @Override
                                public void onShot(String imagePath) {
                                    Log.i(TAG, "ZLUtility ToggleScreenShotListener onShot:" + imagePath);
                                    onScreenShotRaw(imagePath);
                                }
                            });
                        }
                        Log.i(TAG, "ZLUtility ToggleScreenShotListener create ScreenShotListenManager:" + (ssListener == null ? "null" : ssListener.toString()));
                    }
                    if (ssListener != null) {
                        if (bActive) {
                            ssListener.startListen();
                        } else {
                            ssListener.stopListen();
                        }
                    } else {
                        Log.i(TAG, "ToggleScreenShotListener: ssListener is null");
                        // This return only ends the posted Runnable; the caller has already
                        // returned.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public native static void onScreenShotRaw(String imageFilepath);

    /**
     * Works in two calls. begin = true posts detection and returns the cached string right away,
     * which still holds the previous result, "0,0,0,0,0" on the first run. After
     * onAsyncActionEnd("getSafeArea"), begin = false returns the fresh value without detecting
     * again.
     */
    private String getSafeArea(final boolean begin) {
        if (!begin) {
            Log.i(TAG, "ZLUtility getSafeArea = " + safeAreaString);
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Result format is "type,left,top,right,bottom". Vendor branches only know one
                    // notch height, so they put it in both left and right: a height of 80 gives
                    // "1,80,0,80,0". The NOSIZE branches report a notch with all insets 0.
                    // oppo
                    boolean hasNotchAtOppo = mActivity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
                    // Checks run in this order and the first match wins, so a device that passes a
                    // vendor check never reaches the platform cutout API in the isNotchInAndroidP
                    // branch.
                    if (hasNotchAtOppo) {
                        Log.i(TAG, "ZLUtility oppo notch");
                        safeAreaString = String.format("%d,0,0,0,0", SAFEAREA_TYPE_NOSIZE);
                    } else if (isFeatureSupportInVIVO(mActivity, ZLUtility.NOTCH_IN_SCREEN_VOIO_MARK)) {
                        Log.i(TAG, "ZLUtility vivo notch");
                        safeAreaString = String.format("%d,0,0,0,0", SAFEAREA_TYPE_NOSIZE);
                    } else if (isFeatureSupportInVIVO(mActivity, ZLUtility.ROUNDED_IN_SCREEN_VOIO_MARK)) {
                        Log.i(TAG, "ZLUtility vivo round corner");
                        safeAreaString = String.format("%d,0,0,0,0", SAFEAREA_TYPE_NOSIZE);
                    } else if (hasNotchAtXiaomi()) {
                        int notchHeight = getNotchHeightAtXiaomi();
                        Log.i(TAG, String.format("ZLUtility xiaomi notch %d", notchHeight));
                        safeAreaString = String.format("%d,%d,0,%d,0", SAFEAREA_TYPE_NORMAL, notchHeight, notchHeight);
                    } else if (hasNotchAtHuawei(mActivity)) {
                        Log.i(TAG, "ZLUtility huawei notch");
                        int notchHeight = getNotchHeightAtHuawei();
                        safeAreaString = String.format("%d,%d,0,%d,0", SAFEAREA_TYPE_NORMAL, notchHeight, notchHeight);
                    } else if (isNotchInAndroidP()) {
                        Log.i(TAG, "android p notch");
                        // This branch reports all four insets in left, top, right, bottom order; a
                        // top cutout with a 96-pixel inset gives "1,0,96,0,0".
                        int[] safeareaInAndroidP = getSafeAreaInAndroidP();
                        safeAreaString = String.format("%d,%d,%d,%d,%d", SAFEAREA_TYPE_NORMAL, safeareaInAndroidP[0], safeareaInAndroidP[1], safeareaInAndroidP[2], safeareaInAndroidP[3]);
                    } else {
                        Log.i(TAG, "ZLUtility not detect notch screen");
                        // No notch found gives type 0 with zero insets, "0,0,0,0,0".
                        safeAreaString = String.format("%d,0,0,0,0", SAFEAREA_TYPE_UNSPECIFIC);
                    }
                    // Signals only after safeAreaString has been written, so a begin = false call
                    // made after this signal reads the new value.
                    onAsyncActionEnd("getSafeArea");
                }
            });
        }
        return safeAreaString;
    }

    /**
     * Needs API 28 and an attached decor view, since getRootWindowInsets returns null before
     * attachment. Returns true only when the cutout has at least one bounding rectangle, and false
     * on older versions or before the window is attached.
     */
    private boolean isNotchInAndroidP() {
        View view = mActivity.getWindow().getDecorView();
        if (view != null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets windowInset = view.getRootWindowInsets();
                if (windowInset != null) {
                    DisplayCutout cutout = windowInset.getDisplayCutout();
                    if (cutout != null) {
                        List<Rect> rects = cutout.getBoundingRects();
                        if (rects != null && rects.size() != 0) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Insets are in pixels; with no cutout information all four stay 0.
     */
    private int[] getSafeAreaInAndroidP() {
        //获取左，顶，右，底的安全距离，不符合条件时为0
        int[] safeInset = {0, 0, 0, 0};
        View view = mActivity.getWindow().getDecorView();
        if (view != null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets windowInset = view.getRootWindowInsets();
                if (windowInset != null) {
                    DisplayCutout cutout = windowInset.getDisplayCutout();
                    if (cutout != null) {
                        safeInset[0] = cutout.getSafeInsetLeft();
                        safeInset[1] = cutout.getSafeInsetTop();
                        safeInset[2] = cutout.getSafeInsetRight();
                        safeInset[3] = cutout.getSafeInsetBottom();
                    }
                }
            }
        }
        return safeInset;
    }

    /**
     * True only when the system property read by getInt equals 1; getInt returns 0 when its
     * manufacturer check fails, so this is false on other devices.
     */
    private boolean hasNotchAtXiaomi() {
        return getInt("ro.miui.notch", mActivity) == 1;
    }

    /**
     * Calls the vendor's static method by reflection, passing the class as receiver, which a
     * static method ignores. A missing class or method, or any other Throwable, gives false.
     */
    public static boolean hasNotchAtHuawei(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "getNotchSize class not found, maybe not Huawei devices, or Huawei api changed");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchAtHuawei Exception");
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Reads the platform dimension resource "notch_height" in pixels; getIdentifier returns 0 when
     * it is not defined, and then the height is 0.
     */
    private int getNotchHeightAtXiaomi() {
        int resourceId = mActivity.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            return mActivity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * featureId is passed unchanged to the vendor's static isFeatureSupport. A missing class or
     * method, or any other Throwable, gives false.
     */
    public static boolean isFeatureSupportInVIVO(Context context, int featureId) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            return (boolean) get.invoke(FtFeature, featureId);
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "hasNotchInScreen maybe not vivo device");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchInScreen maybe not vivo device");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchInScreen maybe not vivo device");
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Returns the element at index 1 of the vendor array, so {300, 80} gives 80. Every failure
     * returns rect[1], which is 0, and an array shorter than two also gives 0.
     */
    private int getNotchHeightAtHuawei() {
        int[] rect = new int[]{0, 0};
        int[] notchSize;
        try {
            ClassLoader cl = mActivity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            notchSize = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "getNotchSize class not found, maybe not Huawei devices, or Huawei api changed");
            return rect[1];
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getNotchSize NoSuchMethodException");
            return rect[1];
        } catch (Exception e) {
            Log.e(TAG, "getNotchSize Exception");
            return rect[1];
        } catch (Throwable e) {
            return rect[1];
        }
        if (notchSize.length >= 2) {
            return notchSize[1];
        } else {
            return 0;
        }
    }

    /**
     * Reads an integer system property through the hidden SystemProperties.getInt, found by
     * reflection, but only when the manufacturer check below passes. defaultValue 0 is both the
     * property fallback and the result on any other device or failure.
     */
    public static int getInt(String key, Activity activity) {
        int defaultValue = 0;
        if (isXiaomi()) {
            try {
                ClassLoader cl = activity.getClassLoader();
                Class systemProperties = cl.loadClass("android.os.SystemProperties");
                Method get = systemProperties.getMethod("getInt",
                        new Class[]{String.class, Integer.TYPE});
                return (int) get.invoke(systemProperties, key, defaultValue);
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * The comparison is exact and case-sensitive against Build.MANUFACTURER.
     */
    public static boolean isXiaomi() {
        return "Xiaomi".equals(android.os.Build.MANUFACTURER);
    }

    /**
     * Static cache shared by every instance: written on the UI thread by getSafeArea and read by
     * any caller. Format is "type,left,top,right,bottom".
     */
    private static String safeAreaString = "0,0,0,0,0";
    /**
     * Safe-area types, used as the first field of safeAreaString.
     */
    static final int SAFEAREA_TYPE_UNSPECIFIC = 0;
    static final int SAFEAREA_TYPE_NORMAL = 1;
    static final int SAFEAREA_TYPE_NOSIZE = 2; //有缺口但无法获得高度

    public final static int NOTCH_IN_SCREEN_VOIO_MARK = 0x00000020; //是否有凹槽
    public final static int ROUNDED_IN_SCREEN_VOIO_MARK = 0x00000008; //是否有圆角

    /**
     * One-button dialog, posted to the UI thread. The positive button reports button 1 with the
     * caller's request id, so native code can match the click to its call. A dialog closed with
     * back or an outside touch reports nothing.
     */
    public void showMessageBox(final String message, final String title,
                               final int request, final String ok) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builder.setMessage(message);
                builder.setTitle(title);
                builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onMessageBoxClick(1, request);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Two-button variant: positive reports 1 and negative reports 2.
     */
    public void showMessageBox(final String message, final String title,
                               final int request, final String positiveBtnStr, final String negativeBtnStr) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builder.setMessage(message);
                builder.setTitle(title);
                builder.setPositiveButton(positiveBtnStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onMessageBoxClick(1, request);
                    }
                });
                builder.setNegativeButton(negativeBtnStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onMessageBoxClick(2, request);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Three-button variant: positive 1, neutral 2, negative 3. Here 2 means neutral, while in the
     * two-button variant it means negative, so the caller must read the number by the variant it
     * used.
     */
    public void showMessageBox(final String message, final String name,
                               final int request, final String positiveBtnStr, final String neutralBtnStr,
                               final String negativeBtnStr) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builder.setMessage(message);
                builder.setTitle(name);
                builder.setPositiveButton(positiveBtnStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onMessageBoxClick(1, request);
                    }
                });
                builder.setNeutralButton(neutralBtnStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onMessageBoxClick(2, request);
                    }
                });
                builder.setNegativeButton(negativeBtnStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onMessageBoxClick(3, request);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    public native static void onMessageBoxClick(int button, int request);

    /**
     * Opening the stream first makes a missing or unreadable path throw FileNotFoundException
     * before any MediaStore row is created; the stream is closed in finally. The file is then
     * decoded at full size, stored through the Bitmap overload, recycled, and the returned string
     * is parsed into a Uri.
     */
    public static final Uri AzureInsertImage(ContentResolver resolver, String imagePath,
                                       String title, String description) throws FileNotFoundException {
        FileInputStream imageStream = new FileInputStream(imagePath);
        try {
            Bitmap source = BitmapFactory.decodeFile(imagePath);
            String stringUrl = AzureInsertImage(resolver, source, title, description);
            source.recycle();
            return Uri.parse(stringUrl);
        } finally {
            try {
                imageStream.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Inserts an external-images row with title, description, PNG type and timestamps, writes the
     * bitmap into it, then asks for the mini and micro thumbnails. Returns the new content URI
     * string. A null bitmap, or any exception after the insert, deletes the row and returns null.
     */
    public static final String AzureInsertImage(ContentResolver resolver, Bitmap source,
                                                String title, String description) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());
        Uri url = null;
        String stringUrl = null;

        try {
            url = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (source != null) {
                OutputStream imageOut = resolver.openOutputStream(url);
                try {
                    // PNG is lossless, so the quality value 100 does not change the output.
                    source.compress(Bitmap.CompressFormat.PNG, 100, imageOut);
                } finally {
                    imageOut.close();
                }

                // parseId takes the number at the end of the content URI, so ".../images/media/42"
                // gives 42, the id the thumbnail requests need.
                long id = ContentUris.parseId(url);
                MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            } else {
                Log.e(TAG, "Failed to create thumbnail, removing original");
                resolver.delete(url, null, null);
                url = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to insert image", e);
            if (url != null) {
                resolver.delete(url, null, null);
                url = null;
            }
        }

        if (url != null) {
            stringUrl = url.toString();
        }

        return stringUrl;
    }

    /**
     * Returns an empty string for an unknown action, for actions with no direct result, and when
     * any step throws. A caller cannot tell a failure from an empty result. Actions that return
     * "true" have only posted or started their work, not finished it.
     */
    public String  action(String action, HashMap<String, String> params) {
        try {
        	if (action.equals("getBattery")) {
                getBattery();
            } else if (action.equals("setBrightness")) {
                // Brightness is read from the key "1" and defaults to "1", full brightness, so
                // {"1": "0.5"} sets half brightness. A value that does not parse makes action
                // return an empty string.
                float fBright = Float.parseFloat(ZLUtility.getValue(params, "1", "1"));
                setBrightness(fBright);
            } else if (action.equals("getBrightness")) {
                getBrightness();
            } else if (action.equals("getOldBrightness")) {
                return Float.toString(getOldBrightness());
            } else if (action.equals("getNetworkState")) {
                return Integer.toString(getNetworkState());
            } else if (action.equals("getNetworkProviderID")) {
                return getNetworkProviderID();
            } else if (action.equals("openUrl")) {
                String url = ZLUtility.getValue(params, "url", "www.163.com");
                startWebView(url);
            } else if (action.equals("restart")) {
                restart();
            } else if (action.equals("getCpuName")) {
                return getCpuName();
            } else if (action.equals("getCpuMaxFrequency")) {
                return Integer.toString(getCpuMaxFrequency());
            } else if (action.equals("isAllowed")) {
                // A missing op, or op = -1, skips the check and gives an empty string rather than
                // "false".
                int op = Integer.parseInt(ZLUtility.getValue(params, "op", "-1"));
                if (op != -1) {
                    boolean result = isAllowed(mActivity, op);
                    return (result) ? "true" : "false";
                }
            } else if (action.equals("getImage")) {
                getImage(params);
            } else if (action.equals("getPictureData")) {
                getPictureData(params.get("filename"));
            } else if (action.equals("startHttpDns")) {
                String qqAppKey = params.get("qqAppKey");
                startHttpDns(qqAppKey);
                return "true";
            } else if (action.equals("getHostByName")) {
                String domain = params.get("domain");
                return getHostByName(domain);
            } else if (action.equals("getHostByNameAsync")) {
                String domain = params.get("domain");
                getHostByNameAsync(domain);
                return "true";
            } else if (action.equals("setDnsOpenId")) {
                String openID = params.get("openId");
                setDnsOpenId(openID);
                return "true";
            } else if (action.equals("saveImageToAlbum")) {
                saveImageToAlbum(params.get("filename"), params.get("nameInAlbum"));
                return "true";
            } else if (action.equals("saveImageToAlbumAsync")) {
                saveImageToAlbumAsync(params.get("filename"), params.get("nameInAlbum"));
                return "true";
            } else if (action.equals("isUseHTTPProxy")) {
                return isUseHTTPProxy();
            } else if (action.equals("getSafeArea")) {
                // Boolean.parseBoolean accepts only "true" in any letter case; a missing key gives
                // false, which just reads the cache.
                return getSafeArea(Boolean.parseBoolean(params.get("begin")));
            } else if (action.equals("checkSelfPermission")) {
                return (checkSelfPermission(params.get("permission"))) ? "true" : "false";
            } else if (action.equals("shouldShowRequestPermission")) {
                return (shouldShowRequestPermission(params.get("permission"))) ? "true" : "false";
            } else if (action.equals("requestPermissions")) {
                int requestCode = Integer.parseInt(ZLUtility.getValue(params, "requestCode", "0"));
                requestPermissions(params.get("permission"), requestCode);
            } else if (action.equals("showPermissionSettings")) {
                showPermissionSettings();
            } else if (action.equals("getPermission")) {
                // The comparison is case-sensitive; a missing isNativeReq key throws
                // NullPointerException, so action returns an empty string and no request is made.
                boolean isNativeReq = params.get("isNativeReq").equals("true");
                return Integer.toString(getPermission(isNativeReq, params.get("permissionStr"),
                        params.get("title1"), params.get("content1"), params.get("confirmButtonStr1"), params.get("cancelButtonStr1"),
                        params.get("title2"), params.get("content2"), params.get("confirmButtonStr2"), params.get("cancelButtonStr2"),
                        params.get("title3"), params.get("content3"), params.get("confirmButtonStr3"), params.get("cancelButtonStr3")));
            } else if (action.equals("showAppDetailSettingAlterDialog")) {
                boolean isNativeReq = params.get("isNativeReq").equals("true");
                showAppDetailSettingAlterDialog(isNativeReq, params.get("permissionStr"), params.get("title"), params.get("content"), params.get("confirmButtonStr"), params.get("cancelButtonStr"));
            } else if (action.equals("getAppDetailSettingIntent")) {
                getAppDetailSettingIntent();
            } else if (action.equals("initNetworkCheck")) {
                initNetworkCheck();
            } else if (action.equals("getTotalPss")) {
                // Total PSS of this process, in kilobytes.
                return Integer.toString(getMemInfo().getTotalPss());
            } else if (action.equals("ToggleScreenShotListener")) {
                ToggleScreenShotListener(Boolean.parseBoolean(params.get("bActive")));
            } else if (action.equals("getBundleVersion")) {
                return getBundleVersion();
            } else if (action.equals("getBundleName")) {
                return getBundleName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns 1 for Wi-Fi, 2 for cellular and 0 otherwise; Wi-Fi is checked first, so a network
     * with both transports reports 1.
     */
    int getNetworkType(Network network) {
        int ret = 0;

        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities nc = cm.getNetworkCapabilities(network);
        // nc is null when the network is already gone.
        if (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            ret = 1;
        } else if (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            ret = 2;
        }

        return ret;
    }

    /**
     * Does nothing below API 24. Each call registers another callback that is not kept or
     * unregistered, so two calls deliver every event twice. Callbacks run on a ConnectivityManager
     * thread, not the UI thread, and onAvailable fires soon after registration when a default
     * network already exists.
     */
    public void initNetworkCheck() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    onNetworkAvailable(getNetworkType(network));
                    Log.i(TAG, "onAvailable: " + network);
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                    onNetworkCapabilitiesChanged(getNetworkType(network));
                    Log.i(TAG, "onCapabilitiesChanged: " + network);
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    // Link-property changes are only logged; native code is not told.
                    super.onLinkPropertiesChanged(network, linkProperties);
                    Log.i(TAG, "onLinkPropertiesChanged: " + network);
                }

                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                    onNetworkLosing();
                    Log.i(TAG, "onLosing: " + network);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    onNetworkLost();
                    Log.i(TAG, "onLost: " + network);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    onNetworkUnavailable();
                    Log.i(TAG, "onUnavailable: ");
                }
            };

            cm.registerDefaultNetworkCallback(networkCallback);
        }
    }

    /**
     * Memory figures for the current process; the totals are in kilobytes.
     */
    public static Debug.MemoryInfo getMemInfo()
    {
        Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
        android.os.Debug.getMemoryInfo(memInfo);
        return memInfo;
    }

    /**
     * "true" only when both JVM properties are set; a host without a port gives "false".
     */
    private String isUseHTTPProxy() {
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        if (proxyHost != null && proxyPort != null) {
            return "true";
        } else {
            return "false";
        }
    }

    /**
     * The uid comes from Binder.getCallingUid, which outside an incoming binder call is this
     * process's own uid. Only MODE_ALLOWED gives true; any other mode, a non-Integer result or a
     * reflection failure gives false.
     */
    private static boolean isAllowed(Context context, int op) {
        String pkg = context.getApplicationContext().getPackageName();
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Class<Integer> opType = Integer.TYPE;
        int uid = Binder.getCallingUid();

        try {
            // checkOpNoThrow(int, int, String) 为隐藏方法，需要通过反射调用
            Method checkMethod = ops.getClass().getDeclaredMethod("checkOpNoThrow", opType, opType, String.class);
            Object result = checkMethod.invoke(ops, op, uid, pkg);
            if (result instanceof Integer && (int) result == AppOpsManager.MODE_ALLOWED) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Joins the version name and code with a space, so name 1.2.3 with code 45 gives "1.2.3 45"; a
     * lookup failure gives an empty string.
     */
    public String getBundleVersion() {
        String version = "";
        try {
            PackageInfo pi = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            version = pi.versionName + " " + pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public String getBundleName() {
        String name = "";
        try {
            name = mActivity.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public int getTargetSdkVersion(){
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = mActivity.getPackageManager().getPackageInfo(
                    mActivity.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }

    public int getOSSdkVersion(){
        return Build.VERSION.SDK_INT;
    }
    /**
     * Returns 1 when the package lookup fails, not 0.
     */
    public int getAndroidVersionCode() {
        int versionCode = 1;
        try {
            final PackageInfo info = mActivity.getPackageManager().getPackageInfo(
                    mActivity.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Converts the Surface rotation constant to degrees; ROTATION_0 and any other value give 0.
     */
    public int getDisplayRotationAngle()
    {
        WindowManager manager = mActivity.getWindowManager();
        Display display = manager.getDefaultDisplay();
        int angle = display.getRotation();
        switch (angle) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                break;
        }
        return 0;
    }

    public void finishActivity() {
        mActivity.finish();
    }
    // 选择照片获取图片，拍照获取图片，并获取全路径
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code returns without resetting the photo flag. Both photo request
        // codes reach the reset below, whatever the result code, even one that sends no
        // onGetImage.
        switch (requestCode) {
            // 相册图片
            case ZLPhotoUtils.REQUEST_CODE_ALBUM:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // A gallery result without data or a URI is reported like a cancel, as
                        // code 1 with "failed".
                        if (data == null || data.getData() == null) {
                            onGetImage(1, "failed");
                            break;
                        }
                        Uri uri = data.getData();
                        String path = ImageFilePath.getPath(currentZLUtility.mActivity, uri);
                        onGetImage(0, path);
                        break;
                    case Activity.RESULT_CANCELED:
                        //用户取消了
                        onGetImage(1, "failed");
                        break;
                }
                break;
            // 手机拍照
            case ZLPhotoUtils.REQUEST_CODE_CAMERA:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The camera result carries no URI, so the URI ZLPhotoUtils stored when it
                        // started the capture is used.
                        Uri imageUri = ZLPhotoUtils.getInstance().getImageUri();
                        String path = ImageFilePath.getPath(currentZLUtility.mActivity, imageUri);
                        onGetImage(0, path);
                        break;
                    case Activity.RESULT_CANCELED:
                        //用户取消了
                        onGetImage(1, "failed");
                        break;
                }
                break;
            default:
                return;
        }
        //拿到图片后恢复isGetImage标志
        ZLPhotoUtils.getInstance().reSetGetImage();
    }
    public static void onActivityCreate(Activity activity)
    {
    }
}
