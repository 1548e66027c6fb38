/*
 * Robolectric shadow that replaces ZLUtility's native callbacks with recorders, so tests can see
 * what would have reached the engine. Each callback flattens its name and arguments into one
 * space-separated string through record and appends it to the static calls list. The list is
 * shared by every instance and every test and is never cleared here, so each test must clear it
 * before use. Appends lock on the list so that callbacks arriving from other threads do not
 * interfere with each other.
 */
package com.fennolor.ZLUtility;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The engine's side of ZLUtility's natives: records each call as "name arg arg ...". */
@Implements(ZLUtility.class)
public class ShadowZLUtility {
    /**
     * Static, so it outlives a single ZLUtility instance; tests hold this same list and compare it
     * against expected strings.
     */
    public static final List<String> calls = new ArrayList<>();

    /**
     * Joins the name and each argument with single spaces through StringBuilder.append(Object):
     * record("onBattery", 74, 301, 2) gives "onBattery 74 301 2", a null argument appears as
     * "null", and an empty string leaves a trailing space.
     */
    private static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name);
        for (Object arg : args) {
            call.append(' ').append(arg);
        }
        // Only the add is locked, because building the string touches nothing shared.
        synchronized (calls) {
            calls.add(call.toString());
        }
    }

    /**
     * The only instance callback; every other recorder is static, matching the methods it shadows.
     */
    @Implementation protected void onBattery(int level, int temperature, int status) { record("onBattery", level, temperature, status); }
    @Implementation protected static void onAsyncActionEnd(String actionName) { record("onAsyncActionEnd", actionName); }
    @Implementation protected static void onPermissionResult(int requestCode, String permission, int granted) { record("onPermissionResult", requestCode, permission, granted); }
    @Implementation protected static void onNetworkAvailable(int type) { record("onNetworkAvailable", type); }
    @Implementation protected static void onNetworkCapabilitiesChanged(int type) { record("onNetworkCapabilitiesChanged", type); }
    @Implementation protected static void onNetworkLost() { record("onNetworkLost"); }
    @Implementation protected static void onNetworkLosing() { record("onNetworkLosing"); }
    @Implementation protected static void onNetworkUnavailable() { record("onNetworkUnavailable"); }
    @Implementation protected static void onGetImage(int code, String data) { record("onGetImage", code, data); }
    @Implementation protected static void onGetHostByNameAsync(int code, String remoteAddr, String logInfo) { record("onGetHostByNameAsync", code, remoteAddr, logInfo); }
    @Implementation protected static void onSaveImageToAlbum(int code, String filename, String nameInAlbum) { record("onSaveImageToAlbum", code, filename, nameInAlbum); }
    @Implementation protected static void onScreenShotRaw(String path) { record("onScreenShotRaw", path); }
    @Implementation protected static void onMessageBoxClick(int button, int request) { record("onMessageBoxClick", button, request); }
    @Implementation protected static void onGetPictureData(int code, String filename, Bitmap bitmap) {
        record("onGetPictureData", code, filename, bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
