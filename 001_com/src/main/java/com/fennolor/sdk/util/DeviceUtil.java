/*
 * Collects device and environment facts for the SDK (network type with SIM operator, memory, OS
 * version, model, phone-or-tablet class, UI language, runtime permissions) and keeps a device
 * identifier stable across launches. The identifier logic reads a copy held in the SDK's account
 * storage and a copy held with the device's pictures, reconciles them, writes back whichever side
 * needs it, and caches the result in a static field. All identifier state lives in static fields,
 * so every DeviceUtil instance shares it. Any static helper that fails falls back to "", 0 or a
 * default rather than throwing, and encode/decode wrap a symmetric cipher keyed by an MD5 digest.
 */
package com.fennolor.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.callback.ZLGetDeviceIdCallBack;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DeviceUtil {

    /**
     * Prefix glued directly onto ZLLog messages, with no separator.
     */
    private static final String TAG = "DeviceUtil";

    /**
     * Returned by getDeviceType when the computed screen diagonal is 7 inches or more.
     */
    protected static final String DEVICE_TYPE_PAD = "android_pad";
    /**
     * Default result of getDeviceType, kept when the diagonal is smaller or measuring fails.
     */
    protected static final String DEVICE_TYPE_PHONE = "android_phone";

    /**
     * Key under which the identifier is read and written through FennoLorSDK.getAccountInfo().
     */
    private static String SDK_UNIQUE_ID = "uniqueid";
    /**
     * In-memory cache filled only by the synchronous getDeviceId; an empty value means "not
     * resolved yet", so callers fall through to the full lookup.
     */
    private static String SAVE_UNIQUEID = "";

    /**
     * Set by the callback form of getDeviceId and re-installed as the SDK's current context at the
     * start of each later synchronous lookup.
     */
    protected static Activity mCurActivity;

    private static DeviceUtil instance;


    /**
     * Lazily creates the shared instance with a check, lock, re-check pattern so concurrent first
     * calls still get one object.
     */
    public static DeviceUtil getInstance() {
        if (instance == null) {
            synchronized (DeviceUtil.class) {
                if (instance == null) {
                    instance = new DeviceUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Reports false only when the network-state permission is granted and there is no active
     * network or it is not available; a null activity, a missing permission or any exception all
     * give true.
     */
    public static boolean isNetworkAvailable(Activity activity) {

        if (activity != null) {
            try {
                if (DeviceUtil.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                    // 得到连接管理器对象
                    ConnectivityManager connectivityManager = (ConnectivityManager) activity
                            .getSystemService(
                                    Context.CONNECTIVITY_SERVICE);
                    // getActiveNetworkInfo is called twice; the first call guards the null case
                    // before isAvailable is read from the second.
                    return connectivityManager.getActiveNetworkInfo() != null
                            ? connectivityManager.getActiveNetworkInfo().isAvailable()
                            : false;
                } else {
                    return true;
                }
            } catch (Exception e) {
                ZLLog.getInstance().d(TAG + "isNetworkAvailable Exception " + e.getMessage());
                return true;
            }
        }
        return true;
    }

    /**
     * [获取网络接入类型]
     *
     * @param activity
     * @return 网络接入类型 返回值为"运营商_实际网络类型"，运营商和实际网络之间以下划线隔开 eg."46111_4g"
     * 实际网络类型为2g，3g，4g，无法识别时为空
     * 使用wifi上网时返回"wifi"
     */
    public static String getNetworkAccess(Activity activity) {

        try {
            // Without the network-state permission, or with a null activity, the method skips
            // straight to the final "".
            if (DeviceUtil.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                if (activity != null) {
                    ConnectivityManager cm = (ConnectivityManager) activity
                            .getSystemService(
                                    Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
                    String apnType = "";
                    if (activeNetInfo != null) {
                        // Wi-Fi short-circuits and the carrier is not looked up, so the result is
                        // exactly "wifi".
                        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            return "wifi";
                        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            // Subtypes outside the three listed groups leave apnType empty, e.g.
                            // an unrecognised mobile subtype gives "<operator>_".
                            int subType = activeNetInfo.getSubtype();
                            if (subType == TelephonyManager.NETWORK_TYPE_CDMA
                                    || subType == TelephonyManager.NETWORK_TYPE_GPRS
                                    || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                                apnType = "2g";
                            } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                                apnType = "4g";
                            } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                                    || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                                apnType = "3g";
                            }
                        }
                    }

                    // Also reached with no active network or a non-mobile, non-Wi-Fi type,
                    // producing the operator followed by a bare underscore.
                    return getDeviceCarrier(activity) + "_" + apnType;
                }
            }
        } catch (Exception e) {
            ZLLog.getInstance().d(TAG + "isNetworkAvailable Exception " + e.getMessage());
        }
        return "";
    }


    public static String getDeviceCarrier(Context context) {

        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimOperator's value is passed through unchanged; a null context or missing
            // service throws and is turned into "".
            return manager.getSimOperator();
        } catch (Exception e) {
            ZLLog.getInstance().d(TAG + "getDeviceCarrier Exception " + e.getMessage());
        }
        return "";
    }

    /**
     * [获取手机可用内存]
     *
     * @param context
     * @return 可用内存，单位M
     */
    public static long getSystemAvailableMemory(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(outInfo);
            // availMem is in bytes, so two divisions by 1024 give mebibytes, e.g. 3221225472 bytes
            // becomes 3072.
            return outInfo.availMem / 1024 / 1024;
        } catch (Exception e) {
            Log.e("", "", e);
            return 0;
        }
    }

    /**
     * [获取手机内存]
     *
     * @param context
     * @return "总内存_已用内存"，单位M；可用内存大于总内存或出错时返回空字符串
     */
    public static String getSystemMemory(Context context) {
        // Both values go through String form and back to Integer; a figure beyond int range makes
        // Integer.valueOf throw, which lands in the catch and yields "".
        try {
            String totalMemory = String.valueOf(getSystemTotalMemory(context));
            String availableMemory = String.valueOf(getSystemAvailableMemory(context));

            String memory = "";
            // String.valueOf of a long never returns null or "", so this guard always passes.
            if (totalMemory != null && availableMemory != null && !"".equals(totalMemory)
                    && !"".equals(availableMemory)) {
                // When available memory exceeds total, memory stays "", e.g. total 0 and available
                // 1500 gives "".
                if (Integer.valueOf(availableMemory) > Integer.valueOf(totalMemory)) {
                } else {
                    // Used = total − available, e.g. total 4000 and available 1500 give
                    // "4000_2500".
                    int usedMemory = Integer.valueOf(totalMemory) - Integer.valueOf(availableMemory);
                    memory = totalMemory + "_" + usedMemory;
                }
            }
            return memory;
        } catch (Exception e) {
            ZLLog.getInstance().d(TAG + "getSystemMemory Exception " + e.getMessage());
        }
        return "";
    }

    /**
     * [获取系统总内存] 固定返回0
     *
     * @param context
     *
     * @return 0
     */
    public static long getSystemTotalMemory(Context context) {
        return 0;
    }

    public static String getApplicationVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        try {
            // Reads the installed package's own versionName; a lookup failure is printed and "" is
            // returned.
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getAndroidSysVersion() {
        try {
            return Build.VERSION.RELEASE;
        } catch (Exception ex) {
            ZLLog.getInstance().d(TAG + "getAndroidSysVersion Exception " + ex.getMessage());
        }

        return "";
    }

    public static String getDeviceModel() {
        try {
            return Build.MODEL;
        } catch (Exception ex) {
            ZLLog.getInstance().d(TAG + "getDeviceModel Exception " + ex.getMessage());
        }

        return "";
    }

    /**
     * Classifies by physical screen diagonal, not resolution; an exception such as a null activity
     * leaves the phone default.
     */
    public static String getDeviceType(Activity activity) {

        String result = DEVICE_TYPE_PHONE;
        try {
            WindowManager manager = (WindowManager) activity.getSystemService(
                    Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();

            int width = display.getWidth();
            int height = display.getHeight();

            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            // An int pixel count divided by a float dpi is float division, giving inches along
            // each axis.
            double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
            double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);

            // Pythagoras on the two sides, e.g. 1200×1920 px at 240 dpi is 5 by 8 inches, √(25+64)
            // ≈ 9.43, so pad.
            double screenInches = Math.sqrt(x + y);// 屏幕尺寸

            if (screenInches >= 7.0) {// 屏幕尺寸不小于7英寸就认为是pad
                result = DEVICE_TYPE_PAD;
            }
        } catch (Exception ex) {
            Log.e("", "", ex);
            ZLLog.getInstance().d(TAG + "getDeviceType Exception " + ex.getMessage());
        }

        return result;
    }

    /**
     * 获取当前app的语言
     */
    public static String getCurLanguage() {
        //获取系统的语言，判断是不是中文，如果不是大陆则默认为港澳台
        String language = Locale.getDefault().getLanguage();
        // contains rather than equals, so any language code containing "zh" is treated as Chinese;
        // every other language is returned as Locale gives it, e.g. "en".
        if (language.contains("zh")) {
            String country = Locale.getDefault().getCountry();
            // Country "CN" maps to "zh"; any other country, or none, maps to "zh_ft", e.g. zh with
            // TW.
            if (country.contains("CN")) {
                language = "zh";
            } else {
                language = "zh_ft";
            }
        }
        return language;
    }

    /**
     * [检测是否有指定权限]
     *
     * @param permission 指定权限
     *
     * @return
     */
    public static boolean hasPermission(String permission) {
        // With no current SDK context there is nothing to check against, so the answer is false
        // even on older systems.
        if (!FennoLorSDK.checkCurContext()) {
            return false;
        }

        boolean result = false;
        // From Android 6.0 dangerous permissions are granted at runtime and must be checked; below
        // that the method assumes install-time grant and returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = FennoLorSDK.getCurContext();
            int hasPermission = context.checkSelfPermission(permission);
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    public static String getNewCreateUniqueId() {
        if (!FennoLorSDK.checkCurContext()) {
            return "";
        }
        UUID uuidone = UUID.randomUUID();
        String phoneuuid = uuidone.toString();
        // A 36-character UUID, the epoch milliseconds and three random characters, e.g. a 13-digit
        // time gives 52 characters.
        phoneuuid = phoneuuid + System.currentTimeMillis() + getRandomStr(3);
        return phoneuuid;
    }

    /**
     * Returns subStrNum characters drawn uniformly from 26 lowercase letters and 10 digits; zero
     * or a negative count returns "".
     */
    public static String getRandomStr(int subStrNum) {// 参数:字符的个数
        char[] allchar = {
                'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
                'q',
                'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
        };
        StringBuffer sb = new StringBuffer("");
        Random random = new Random();
        for (int i = 0; i < subStrNum; ) {
            int allcharI = random.nextInt(allchar.length);
            // nextInt(36) already yields 0..35, so abs and the range check never reject a draw and
            // the loop advances on every pass.
            allcharI = Math.abs(allcharI);
            if (allcharI >= 0 && allcharI < allchar.length) {
                sb.append(allchar[allcharI]);
                i++;
            }
        }
        return sb.toString();
    }

    /*
     * 获取唯一标识：对比本地配置与图片中保存的值，两者都没有时重新生成，
     * 按需同步保存到本地配置或图片中，结果缓存在内存中
     *
     * @return
     */
    public String getDeviceId() {

        // A resolved identifier is served from memory without touching storage or permissions
        // again.
        if (SAVE_UNIQUEID != null && !SAVE_UNIQUEID.equals("")) {
            ZLLog.getInstance().d(TAG + " DeviceUtil getDeviceId return SAVE_UNIQUEID!");
            return SAVE_UNIQUEID;
        }

        if (!FennoLorSDK.checkCurContext()) {
            ZLLog.getInstance().d(TAG + " DeviceUtil getDeviceId activity error!");
            return "";
        }

        // Makes sure storage and permission checks below run against the activity handed to the
        // callback form.
        if (mCurActivity != null) {
            FennoLorSDK.setCurContext(mCurActivity);
        }

        ZLLog.getInstance().i(LogStep.STEPCODE_INIT_DEVICE_ID, "");

        ArrayList<String> permissions = new ArrayList<>();
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Which permission counts as storage access depends on both the running OS and the app's
        // target SDK: on Android 13+ with a matching target it is image-read access instead of
        // external-storage write.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && FennoLorSDK.getCurContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        }
        permissions.add(permission);
        // On Android 14+ with a matching target, partial photo access also qualifies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && FennoLorSDK.getCurContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            permissions.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        }

        // Holding any one permission of the list is enough to continue; otherwise "" is returned
        // and nothing is cached, so a later call tries again.
        if (!ZLPermissionUtils.getInstance().checkLeastOnePermissions(FennoLorSDK.getCurContext(), permissions)) {
            ZLLog.getInstance().w(LogStep.STEPCODE_INIT_DEVICE_ID_NO_PERMISSION, "");
            ZLLog.getInstance().d(TAG + " DeviceUtil getDeviceId permission error!");
            return "";
        }

        String localUniqueId = FennoLorSDK.getAccountInfo().getLocalSaveInfo(SDK_UNIQUE_ID);
        ZLLog.getInstance()
                .i(LogStep.STEPCODE_INIT_DEVICE_ID_SHARED_PREFERECNDED, "{deviceid=" + localUniqueId + "}");
        // Null reads are normalised to "" so later equals/isEmpty comparisons never see null.
        if (localUniqueId == null) {
            localUniqueId = "";
        }
        String sdCardUniqueId = "";
        boolean isSaveLocalSharePreEd = false;
        boolean isSaveSdcardEd = false;
        // The picture copy is only read when FennoLorSDK reports full storage access; otherwise
        // the picture value is treated as empty.
        if (FennoLorSDK.isAgreeAllStoragePermissions()) {
            sdCardUniqueId = ZLOperateImageUtils.getInstance()
                    .getDeviceIdFromPictures(FennoLorSDK.getCurContext());
        }

        ZLLog.getInstance()
                .i(LogStep.STEPCODE_INIT_DEVICE_ID_SDCARD, "{deviceid=" + sdCardUniqueId + "}");
        if (sdCardUniqueId == null) {
            sdCardUniqueId = "";
        }
        String finalUniqueId = "";
        String oldDeviceId = "";
        // Picture copy missing: reuse the stored identifier if present and mark only the picture
        // side for saving.
        if (TextUtils.isEmpty(sdCardUniqueId)) {
            if (!TextUtils.isEmpty(localUniqueId)) {
                ZLLog.getInstance()
                        .d(TAG + " DeviceUtil getDeviceId sdCardUniqueId error use localUniqueId!");
                finalUniqueId = localUniqueId;
                sdCardUniqueId = localUniqueId;
                isSaveSdcardEd = true;
            } else {
                ZLLog.getInstance()
                        .d(TAG + " DeviceUtil getDeviceId sdCardUniqueId error use localUniqueId!");
                // Neither copy exists, so a fresh identifier is generated and both sides are
                // marked for saving.
                finalUniqueId = getNewCreateUniqueId();
                sdCardUniqueId = finalUniqueId;
                isSaveLocalSharePreEd = true;
                isSaveSdcardEd = true;
            }
        } else {
            // The picture copy wins a conflict; the stored value is handed on as the old
            // identifier and overwritten.
            if (!localUniqueId.equals(sdCardUniqueId)) {
                ZLLog.getInstance().d(
                        TAG + " DeviceUtil getDeviceId localUniqueId != sdCardUniqueId ! need save localUniqueId!");
                finalUniqueId = sdCardUniqueId;
                oldDeviceId = localUniqueId;
                isSaveLocalSharePreEd = true;
            } else {
                ZLLog.getInstance()
                        .d(TAG + " DeviceUtil getDeviceId localUniqueId == sdCardUniqueId ! need send bilog!");
                // Both copies agree, so nothing is written back.
                finalUniqueId = localUniqueId;
                sdCardUniqueId = localUniqueId;
            }
        }
        ZLLog.getInstance().d(TAG + " DeviceUtil changedSavedDeveiceId!");
        // oldDeviceId is "" in every branch except the conflict branch, where it carries the
        // replaced stored value.
        FennoLorSDK.changedSavedDeveiceId(finalUniqueId, oldDeviceId);
        if (isSaveLocalSharePreEd) {
            FennoLorSDK.getAccountInfo().saveLocalInfo(SDK_UNIQUE_ID, sdCardUniqueId);
        }
        // The picture write needs every permission in the list, stricter than the any-one check
        // that gated reading; a failed write is only logged.
        if (isSaveSdcardEd) {
            // Saving needs only the permissions: isAgreeAllStoragePermissions also wants the file
            // to be there already on Android 14, so the first save could never happen.
            if (ZLPermissionUtils.getInstance().checkAllPermissions(FennoLorSDK.getCurContext(), permissions)) {
                if (!ZLOperateImageUtils.getInstance()
                        .saveDeviceIdToPictures(FennoLorSDK.getCurContext(), finalUniqueId)) {
                    ZLLog.getInstance()
                            .d(TAG + " DeviceUtil getDeviceId saveDeviceIdToPictures error!");
                }
            }
        }
        // Every branch leaves sdCardUniqueId equal to finalUniqueId, so the cached and returned
        // value is the reconciled identifier.
        SAVE_UNIQUEID = sdCardUniqueId;
        return sdCardUniqueId;
    }

    /**
     * Fallback identifier from account storage only: it never reads or writes the picture copy and
     * never fills SAVE_UNIQUEID.
     */
    public String getCacheDeviceId() {
        if (SAVE_UNIQUEID != null && !SAVE_UNIQUEID.equals("")) {
            ZLLog.getInstance().d(TAG + " DeviceUtil getCacheDeviceId return SAVE_UNIQUEID!");
            return SAVE_UNIQUEID;
        }

        if (!FennoLorSDK.checkCurContext()) {
            ZLLog.getInstance().d(TAG + " DeviceUtil getCacheDeviceId activity error!");
            return "";
        }

        String localUniqueId = FennoLorSDK.getAccountInfo().getLocalSaveInfo(SDK_UNIQUE_ID);
        // When nothing is stored, a new identifier is generated and saved so repeated fallbacks
        // return the same value.
        if (localUniqueId == null || TextUtils.isEmpty(localUniqueId)) {
            localUniqueId = getNewCreateUniqueId();
            FennoLorSDK.getAccountInfo().saveLocalInfo(SDK_UNIQUE_ID, localUniqueId);
        }
        return localUniqueId;
    }

    /**
     * Asynchronous wrapper that reports through a map with "state" ("0" success, "1" failure),
     * "msg" and "deviceId"; failures still carry the account-storage fallback identifier.
     */
    public void getDeviceId(Activity activity, final ZLGetDeviceIdCallBack getDeveiceIdCallBack) {

        ZLLog.getInstance().d(TAG + " DeviceUtil getDeviceId(XX) start!");

        HashMap<String, String> returnMap = new HashMap<>();
        // With a cached identifier but a null callback, the method returns without reporting
        // anything.
        if (SAVE_UNIQUEID != null && !SAVE_UNIQUEID.equals("")) {
            ZLLog.getInstance()
                    .d(TAG + " DeviceUtil getDeviceId(XX) return SAVE_UNIQUEID!");
            if (getDeveiceIdCallBack != null) {
                returnMap.put("state", "0");
                returnMap.put("msg", "getDeviceId success!");
                returnMap.put("deviceId", SAVE_UNIQUEID);
                getDeveiceIdCallBack.onGetDeviceIdCallBack(returnMap);
            }
            return;
        }

        // A null activity is reported as a failure to a non-null callback; a null callback is
        // reported to no one.
        if (activity == null || getDeveiceIdCallBack == null) {
            ZLLog.getInstance().d(TAG + " DeviceUtil getDeviceId(XX) getDeveiceIdCallBack activity error!");
            if (getDeveiceIdCallBack != null) {
                returnMap.put("state", "1");
                returnMap.put("msg", "getDeviceId getDeviceIdCallBack activity error!");
                String cacheDeviceId = getCacheDeviceId();
                returnMap.put("deviceId", cacheDeviceId == null ? "" : cacheDeviceId);
                getDeveiceIdCallBack.onGetDeviceIdCallBack(returnMap);
            }
            return;
        }

        // Stored so the synchronous getDeviceId, called here directly or from the permission
        // callback, installs this activity as the current context.
        mCurActivity = activity;

        // Builds the same permission list as the synchronous lookup so the request below covers
        // exactly what that lookup checks.
        ArrayList<String> permissions = new ArrayList<>();
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && FennoLorSDK.getCurContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        }
        permissions.add(permission);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && FennoLorSDK.getCurContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            permissions.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        }

        if (!ZLPermissionUtils.getInstance().checkLeastOnePermissions(FennoLorSDK.getCurContext(), permissions)) {
            ZLLog.getInstance().d(TAG + " DeviceUtil getDeviceId(XX) request permission!");
            // Missing permissions are requested from the user; the outcome decides between the
            // fallback identifier and the full lookup.
            ZLPermissionUtils.getInstance().requestLeastOnePermissions(activity, permissions, new ZLPermissionUtils.ZLGetPermissionCallBack() {
                @Override
                public void onFail(String permission) {
                    // Denial still answers with state "1" and the account-storage identifier
                    // rather than an empty one.
                    ZLLog.getInstance()
                            .d(TAG + " getDeviceId(XX) requestPermissions onFail! permission = " + permission);
                    HashMap<String, String> returnMap = new HashMap<>();
                    returnMap.put("state", "1");
                    returnMap.put("msg", "getDeviceId fail request sdcard permission!");
                    String cacheDeviceId = getCacheDeviceId();
                    returnMap.put("deviceId", cacheDeviceId == null ? "" : cacheDeviceId);
                    getDeveiceIdCallBack.onGetDeviceIdCallBack(returnMap);
                }

                @Override
                public void onSuccess() {
                    ZLLog.getInstance()
                            .d(TAG + " DeviceUtil getDeviceId(XX) request permission success!");
                    // Permission was just granted, so the full reconciliation runs; an empty
                    // result is reported as a failure with the fallback identifier.
                    String deviceId = getDeviceId();
                    if (deviceId == null || TextUtils.isEmpty(deviceId)) {
                        HashMap<String, String> returnMap = new HashMap<>();
                        returnMap.put("state", "1");
                        returnMap.put("msg", "getDeviceId requestPermissions fail!");
                        String cacheDeviceId = getCacheDeviceId();
                        returnMap.put("deviceId", cacheDeviceId == null ? "" : cacheDeviceId);
                        getDeveiceIdCallBack.onGetDeviceIdCallBack(returnMap);
                        return;
                    }
                    HashMap<String, String> returnMap = new HashMap<>();
                    returnMap.put("state", "0");
                    returnMap.put("msg", "getDeviceId success!");
                    returnMap.put("deviceId", deviceId);
                    getDeveiceIdCallBack.onGetDeviceIdCallBack(returnMap);
                }
            });
        } else {
            ZLLog.getInstance().d(TAG + " DeviceUtil getDeviceId(XX) callback!");
            // Permission is already held, so the lookup runs immediately on the caller's thread.
            String deviceId = getDeviceId();
            if (deviceId == null || TextUtils.isEmpty(deviceId)) {
                returnMap.put("state", "1");
                returnMap.put("msg", "getDeviceId requestPermissions fail!");
                String cacheDeviceId = getCacheDeviceId();
                returnMap.put("deviceId", cacheDeviceId == null ? "" : cacheDeviceId);
                getDeveiceIdCallBack.onGetDeviceIdCallBack(returnMap);
                return;
            }
            returnMap.put("state", "0");
            returnMap.put("msg", "getDeviceId success!");
            returnMap.put("deviceId", deviceId);
            getDeveiceIdCallBack.onGetDeviceIdCallBack(returnMap);
        }
    }

    /**
     * Encrypts content with a key derived from password and returns Base64 text; any failure,
     * including a null argument, gives "".
     */
    public static String encode(String content, String password) {
        try {
            // MD5 always yields 16 bytes, so any password length maps to a fixed-size key.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] md5 = md.digest(password.getBytes());
            // The key algorithm name and the cipher transformation are built from the same three
            // entries, so they always match; the bare name sets no mode or padding, leaving those
            // to the provider's defaults.
            String[] arrayBytes = new String[]{"","A", "B", "C", "D", "E", "F", "G", "S", "X", "Y", "Z"};
            StringBuilder key = new StringBuilder();
            key.append(arrayBytes[1]).append(arrayBytes[5]).append(arrayBytes[8]);
            StringBuilder algorithm = new StringBuilder();
            algorithm.append(arrayBytes[1]).append(arrayBytes[5]).append(arrayBytes[8]);

            SecretKeySpec secretKeySpec = new SecretKeySpec(md5, key.toString());
            Cipher cipher = Cipher.getInstance(algorithm.toString());
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] s = cipher.doFinal(content.getBytes());
            // The Base64 class is the one resolved from this package; its text output is re-read
            // as UTF-8.
            String result = new String(Base64.encode(s).getBytes(), "utf-8");

            return result;
        } catch (Exception e) {
            Log.e("", "", e);
        }
        // Reached only after an exception, which makes a failed encryption indistinguishable from
        // one that produced "".
        return "";
    }

    /**
     * Inverse of encode: the same password must be supplied, and a wrong password, malformed
     * Base64 or any other failure gives "".
     */
    public static String decode(String content, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] md5 = md.digest(password.getBytes());
            String[] arrayBytes = new String[]{"","A", "B", "C", "D", "E", "F", "G", "S", "X", "Y", "Z"};
            StringBuilder key = new StringBuilder();
            key.append(arrayBytes[1]).append(arrayBytes[5]).append(arrayBytes[8]);
            StringBuilder algorithm = new StringBuilder();
            algorithm.append(arrayBytes[1]).append(arrayBytes[5]).append(arrayBytes[8]);

            SecretKeySpec secretKeySpec = new SecretKeySpec(md5, key.toString());
            Cipher cipher = Cipher.getInstance(algorithm.toString());
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            // Base64 text is turned back into cipher bytes before decryption; the plaintext is
            // read as UTF-8, matching Android's default charset used by encode's getBytes.
            byte[] s = cipher.doFinal(Base64.decode(content));
            String result = new String(s, "utf-8");
            return result;
        } catch (Exception e) {
            Log.e("", "", e);
        }
        return "";
    }

}
