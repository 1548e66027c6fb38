/*
 * Robolectric tests that drive ZLUtility the way the engine does: through the action(name, params)
 * entry point, its public methods and its static result hooks. They then check the callback
 * strings that ShadowZLUtility records. setUp clears the shared call list and binds a new
 * ZLUtility to a fresh activity. The action helper builds the params map and drains the main
 * looper, so posted work runs before assertions. Shadowed system services, a small MediaStore
 * provider, a held HTTPDNS resolver and an alarm manager that throws supply device state. With
 * them each flow can be followed from request to callback: device info, album save and pick,
 * screenshots, DNS, dialogs, permissions, network changes and restart.
 */
package com.fennolor.ZLUtility;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fennolor.browser.ZLBrowserActivity;
import com.fennolor.sdk.photo.ZLPhotoUtils;
import com.tencent.msdk.dns.MSDKDnsResolver;
import com.tencent.msdk.dns.HttpDnsResponseObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** ZLUtility driven as the engine drives it: new ZLUtility(activity), action(name, params), public methods. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.fennolor.ZLUtility"},
        shadows = {ShadowZLUtility.class, ZLUtilityTest.ShadowExitAlarmManager.class})
public class ZLUtilityTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    // Same static list the shadow fills, so it carries entries across tests unless setUp clears
    // it.
    private final List<String> calls = ShadowZLUtility.calls;
    private Activity activity;
    private ZLUtility utility;

    @Before
    public void setUp() {
        calls.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Constructed the same way the engine constructs it, bound to the activity that dialogs
        // and started activities are checked on.
        utility = new ZLUtility(activity);
    }

    // Reads its arguments as key, value pairs: action("getHostByName", "domain", "localhost")
    // yields {domain=localhost}; an odd count makes the i + 1 read go out of bounds.
    private String action(String name, String... keysAndValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        String result = utility.action(name, params);
        // Idling the main looper runs work that ZLUtility posted to the UI thread, so callbacks
        // are recorded before the caller asserts.
        shadowOf(getMainLooper()).idle();
        return result;
    }

    @Test
    public void infoActionsAnswerFromTheDevice() {
        action("getBattery");
        // Level 37 out of scale 50 is expected to come back as 74 (37 * 100 / 50), with
        // temperature 301 passed through and the charging status reported as 2.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37).putExtra("scale", 50)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING).putExtra("temperature", 301));
        shadowOf(getMainLooper()).idle();
        assertTrue(calls.contains("onBattery 74 301 2"));

        action("setBrightness", "1", "0.5");
        action("getBrightness");
        assertTrue(calls.contains("onAsyncActionEnd getBrightness"));
        // The test expects getOldBrightness to answer "0.5" after the setBrightness and
        // getBrightness calls above.
        assertEquals("0.5", action("getOldBrightness"));

        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // A connected LTE mobile network is active and Wi-Fi is disconnected; the test expects
        // "204" for this state and "-1" once no network is active.
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(lte);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, lte);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("204", action("getNetworkState"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("-1", action("getNetworkState"));

        // CPU and memory values depend on the host, so only their shape is checked: a non-empty
        // name and non-negative numbers.
        assertFalse(action("getCpuName").isEmpty());
        assertTrue(Integer.parseInt(action("getCpuMaxFrequency")) >= 0);
        assertTrue(Integer.parseInt(action("getTotalPss")) >= 0);

        // The "begin" call starts the lookup and ends with onAsyncActionEnd; a later plain call
        // returns five zeros on Robolectric's display, which has no insets.
        action("getSafeArea", "begin", "true");
        assertTrue(calls.contains("onAsyncActionEnd getSafeArea"));
        assertEquals("0,0,0,0,0", action("getSafeArea"));

        // Version and package name come from the test build, and the package name reappears in the
        // settings URI checked later.
        assertEquals("1.2.588 819", action("getBundleVersion"));
        assertEquals("com.syrazo.sea.yslzm.ios", action("getBundleName"));

        // The proxy check reads the JVM system properties, which are cleared again afterwards so
        // that later tests see no proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8080");
        assertEquals("true", action("isUseHTTPProxy"));
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        assertEquals("false", action("isUseHTTPProxy"));

        assertEquals("true", action("isAllowed", "op", "0"));
        ShadowAppOpsManager appOps = shadowOf(activity.getSystemService(AppOpsManager.class));
        // Setting op 0 to MODE_IGNORED for this uid and package turns the earlier "true" into
        // "false".
        appOps.setMode(0, Binder.getCallingUid(), activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals("false", action("isAllowed", "op", "0"));
    }

    // Writes a real 4x3 PNG into the cache directory so decoding paths get genuine image data.
    private File picture(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void saveImageToAlbumInsertsThePictureAndReports() throws Exception {
        String png = picture("shot.png").getPath();
        String missing = new File(activity.getCacheDir(), "missing.png").getPath();
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Both expected MediaStore row ids, 1 and 2, write into one buffer, because each insert
        // returns the next id in order.
        for (String id : new String[]{"1", "2"}) {
            shadowOf(activity.getContentResolver()).registerOutputStream(
                    Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), written);
        }
        // Runs AsyncTask work inline, so the async save reports before the assertions instead of
        // on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        assertEquals("true", action("saveImageToAlbum", "filename", png, "nameInAlbum", "Shot"));
        assertEquals("true", action("saveImageToAlbumAsync", "filename", png, "nameInAlbum", "Shot2"));
        // A missing file still answers "true"; its failure comes only through the callback, as
        // code 1 with an empty album name.
        assertEquals("true", action("saveImageToAlbum", "filename", missing, "nameInAlbum", "None"));

        // The trailing space in the last entry comes from record appending the empty album name.
        assertEquals(List.of("onSaveImageToAlbum 0 " + png + " Shot", "onSaveImageToAlbum 0 " + png + " Shot2",
                "onSaveImageToAlbum 1 " + missing + " "), calls);
        // Insert 1 is the async save, so its title shows that nameInAlbum reached MediaStore.
        ContentValues second = shadowOf(activity.getContentResolver()).getInsertStatements().get(1).getContentValues();
        assertEquals("Shot2", second.getAsString(MediaStore.Images.Media.TITLE));
        assertTrue(written.size() > 0);
        // The first broadcast carries the URI of the first inserted image row.
        assertEquals("content://media/external/images/media/1",
                shadowOf(activity).getBroadcastIntents().get(0).getDataString());
    }

    @Test
    public void getPictureDataHandsTheBitmapOver() throws Exception {
        String png = picture("picture.png").getPath();
        String missing = new File(activity.getCacheDir(), "missing.png").getPath();
        // With invalid data disallowed, decoding the missing file yields null instead of a
        // placeholder, so the failure path reports "null".
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        action("getPictureData", "filename", png);
        action("getPictureData", "filename", missing);
        assertEquals(List.of("onGetPictureData 0 " + png + " 4x3", "onGetPictureData 1 " + missing + " null"), calls);
    }

    /** MediaStore with one picture: its path and the time it was added. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider; each test sets these fields directly
         * before triggering a query.
         */
        static String path;
        static long dateAdded;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores selection and order and always returns one row; only columns named in the
         * caller's projection receive values.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.newRow().add(MediaStore.Images.ImageColumns.DATA, path).add(MediaStore.Images.ImageColumns.DATE_ADDED, dateAdded);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void getImageThroughTheAlbumReportsThePath() {
        // Registered under the MediaStore authority, so ZLUtility's image queries reach this
        // provider.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Media.path = "/storage/emulated/0/DCIM/Camera/beach.jpg";
        action("getImage");
        // Choosing the first item of the chooser dialog opens the system picker with ACTION_PICK
        // and request code 10001.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(10001, picker.requestCode);
        // A second request while a pick is still open starts no new activity.
        action("getImage");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A result with a URI is resolved through the provider to Media.path (code 0); a result
        // with no intent is reported as "failed" (code 1).
        ZLUtility.onActivityResult(10001, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/42")));
        ZLUtility.onActivityResult(10001, Activity.RESULT_OK, null);
        assertEquals(List.of("onGetImage 0 " + Media.path, "onGetImage 1 failed"), calls);
        // After a result arrives, isGetImage is false again, so a new pick can start.
        assertFalse(ZLPhotoUtils.getInstance().isGetImage());
    }

    @Test
    public void dismissingTheImageChooserReportsFailure() {
        action("getImage");
        // Backing out of the chooser dismisses it; after the looper drains, the same failure as an
        // empty result is reported.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("onGetImage 1 failed"), calls);
        assertFalse(ZLPhotoUtils.getInstance().isGetImage());
    }

    @Test
    public void screenShotListenerReportsANewScreenshot() {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // DATE_ADDED is in seconds and set one second ahead, so the row is dated after the
        // listener starts.
        Media.dateAdded = System.currentTimeMillis() / 1000 + 1;
        action("ToggleScreenShotListener", "bActive", "true");
        // Only the screenshot path is reported, once although notified twice; the camera photo and
        // the change seen after deactivation add nothing.
        Media.path = "/storage/emulated/0/DCIM/Camera/IMG_1.jpg";
        notifyImagesChanged();
        Media.path = "/storage/emulated/0/Pictures/Screenshots/Screenshot_20240101.png";
        notifyImagesChanged();
        notifyImagesChanged();
        action("ToggleScreenShotListener", "bActive", "false");
        Media.path = "/storage/emulated/0/Pictures/Screenshots/Screenshot_20240102.png";
        notifyImagesChanged();
        assertEquals(List.of("onScreenShotRaw /storage/emulated/0/Pictures/Screenshots/Screenshot_20240101.png"), calls);
    }

    private void notifyImagesChanged() {
        // The change notification reaches the content observer only after the looper runs, hence
        // the idle.
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void openUrlAndHttpDnsReachTheBrowserAndTheResolver() throws Exception {
        // openUrl launches ZLBrowserActivity with the address in its "url" extra.
        action("openUrl", "url", "https://example.com/notice");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZLBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.com/notice", page.getStringExtra("url"));

        assertEquals("true", action("startHttpDns", "qqAppKey", "key"));
        assertEquals("127.0.0.1", action("getHostByName", "domain", "localhost"));
        // An unresolvable name answers "0" rather than an empty string.
        assertEquals("0", action("getHostByName", "domain", "no-such-host.invalid"));
        action("getHostByNameAsync", "domain", "localhost");
        // The async lookup answers from another thread, so the test polls instead of relying on
        // the looper.
        awaitSize(calls, 1);
        assertEquals(List.of("onGetHostByNameAsync 0 127.0.0.1 0"), calls);
        action("setDnsOpenId", "openId", "player-7");
        assertEquals("player-7", MSDKDnsResolver.getInstance().getDnsOpenId());
    }

    /** The HTTPDNS resolver with answers the test gives: keeps its one observer and the requests. */
    @Implements(MSDKDnsResolver.class)
    public static class ShadowHeldResolver {
        /**
         * Copy-on-write because lookups are recorded from worker threads while the test iterates
         * over the list.
         */
        static final List<String[]> requests = new CopyOnWriteArrayList<>();
        static HttpDnsResponseObserver observer;

        /**
         * Keeps the latest observer so the test can deliver answers itself.
         */
        @Implementation protected void setHttpDnsResponseObserver(HttpDnsResponseObserver observer) { ShadowHeldResolver.observer = observer; }
        /**
         * Records the domain and request id and answers nothing, leaving lookups open until the
         * test responds.
         */
        @Implementation protected void getAddrByNameAsync(String domain, String requestId) { requests.add(new String[]{domain, requestId}); }
    }

    // Polls up to 100 times at 50 ms, about 5 s, then returns silently; the following assertion
    // reports a timeout.
    private static void awaitSize(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 100 && list.size() < size; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    @Config(shadows = ShadowHeldResolver.class)
    public void lookupsStartedBeforeAnAnswerEachGetTheirOwn() throws Exception {
        // Cleared because the static list persists from other tests.
        ShadowHeldResolver.requests.clear();
        action("getHostByNameAsync", "domain", "a.example");
        awaitSize(ShadowHeldResolver.requests, 1);
        action("getHostByNameAsync", "domain", "b.example");
        awaitSize(ShadowHeldResolver.requests, 2);
        for (String[] request : ShadowHeldResolver.requests) {
            ShadowHeldResolver.observer.onHttpDnsResponse(request[0], request[1], request[0].equals("a.example") ? "10.0.0.1" : "10.0.0.2");
        }
        awaitSize(calls, 2);
        // Sorted because the answers may arrive in either order; two code-0 results with distinct
        // addresses show that each lookup received its own answer.
        assertEquals(List.of("onGetHostByNameAsync 0 10.0.0.1 0", "onGetHostByNameAsync 0 10.0.0.2 0"), calls.stream().sorted().toList());
    }

    @Test
    public void showMessageBoxReportsTheButtonPressed() {
        utility.showMessageBox("Leave the match?", "Quit", 7, "Yes", "Later", "No");
        shadowOf(getMainLooper()).idle();
        // Pressing the neutral button is expected to report button 2 together with the request
        // code 7 passed in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("onMessageBoxClick 2 7"), calls);
    }

    @Test
    public void requestPermissionsReportsTheResult() {
        // CAMERA is not granted at the start, so the check answers "false".
        assertEquals("false", action("checkSelfPermission", "permission", CAMERA));
        action("requestPermissions", "permission", CAMERA, "requestCode", "5");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(5, request.requestCode);
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);

        shadowOf(activity).grantPermissions(CAMERA);
        // The static hook stands in for the activity's own result callback; a grant is recorded as
        // 1 with the request code 5.
        ZLUtility.onRequestPermissionsResult(5, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("true", action("checkSelfPermission", "permission", CAMERA));
        assertEquals(List.of("onPermissionResult 5 " + CAMERA + " 1"), calls);

        action("showPermissionSettings");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page targets this app through a package: URI.
        assertEquals("package:com.syrazo.sea.yslzm.ios", settings.getDataString());
    }

    // Asserts which dialog is showing before confirming, so a misordered flow fails at the step
    // where it diverges.
    private void pressConfirm(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void denyPrompt(boolean askAgain) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Whether a rationale may be shown decides the next dialog: true leads to the retry
        // prompt, false to the settings prompt.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, askAgain);
        ZLUtility.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void getPermissionLeadsThroughItsDialogsToTheSettingsPage() {
        // Three dialog texts, one per stage: the first request, the retry after a denial that can
        // be asked again, and the settings prompt after a denial that cannot.
        String[] params = {"isNativeReq", "true", "permissionStr", CAMERA,
                "title1", "Camera", "content1", "To take photos", "confirmButtonStr1", "Allow", "cancelButtonStr1", "No",
                "title2", "Camera again", "content2", "Needed", "confirmButtonStr2", "Retry", "cancelButtonStr2", "No",
                "title3", "Settings", "content3", "Turn it on", "confirmButtonStr3", "Open", "cancelButtonStr3", "No"};
        // getPermission answers "0" at once; its outcome comes later through the callback with
        // request code 10002.
        assertEquals("0", action("getPermission", params));
        pressConfirm("Camera");
        denyPrompt(true);
        pressConfirm("Camera again");
        denyPrompt(false);
        pressConfirm("Settings");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Sending the user to settings reports not granted (0).
        assertEquals(List.of("onPermissionResult 10002 " + CAMERA + " 0"), calls);

        shadowOf(activity).grantPermissions(CAMERA);
        action("getPermission", params);
        // With the permission already granted, the second recorded call reports 1.
        assertEquals("onPermissionResult 10002 " + CAMERA + " 1", calls.get(1));
    }

    @Test
    public void initNetworkCheckReportsNetworkChanges() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // Network 7 carries Wi-Fi transport, which the test expects onAvailable to report as type
        // 1.
        Network network = ShadowNetwork.newInstance(7);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(network, wifi);
        action("initNetworkCheck");

        // initNetworkCheck registers the callback whose events are driven here, in order.
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        callback.onAvailable(network);
        callback.onLosing(network, 100);
        callback.onLost(network);
        callback.onUnavailable();
        assertEquals(List.of("onNetworkAvailable 1", "onNetworkLosing", "onNetworkLost", "onNetworkUnavailable"), calls);
    }

    @Test
    public void networkGoneBeforeItsCapabilitiesAreReadReportsNoType() {
        action("initNetworkCheck");
        ConnectivityManager.NetworkCallback callback = shadowOf(activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().iterator().next();
        // Network 8 has no capabilities set, so the available event is expected to report type 0.
        callback.onAvailable(ShadowNetwork.newInstance(8));
        assertEquals(List.of("onNetworkAvailable 0"), calls);
    }

    /** Ends restart right after it schedules the relaunch, before its System.exit. */
    public static class ExitIntercepted extends Error {
    }

    @Implements(AlarmManager.class)
    public static class ShadowExitAlarmManager extends ShadowAlarmManager {
        @Implementation
        @Override
        protected void set(int type, long triggerAtTime, PendingIntent operation) {
            super.set(type, triggerAtTime, operation);
            // Throwing right after recording the alarm ends restart before it can exit the
            // process, while the alarm stays readable.
            throw new ExitIntercepted();
        }
    }

    @Test
    public void restartSchedulesTheRelaunch() {
        // The ExitIntercepted throw shows that scheduling the relaunch was reached.
        assertThrows(ExitIntercepted.class, () -> action("restart"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // The relaunch PendingIntent must be immutable, RTC-based and aimed at GameActivity.
        assertTrue(shadowOf(alarm.operation).isImmutable());
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.evrivel.ue4.GameActivity", relaunch.getComponent().getClassName());
    }
}
