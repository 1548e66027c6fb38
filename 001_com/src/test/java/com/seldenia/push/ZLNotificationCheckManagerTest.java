package com.seldenia.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.seldenia.push.services.ZLNotificationAlarmService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Drives ZLNotificationCheckManager the way FennolorAboardSDK does: listeners from initImpl, the
 * customAction notification branches and the lifecycle forwards.
 */
@RunWith(RobolectricTestRunner.class)
public class ZLNotificationCheckManagerTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        Field instance = ZLNotificationCheckManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ZLNotificationCheckManager.setZLNotificationSetListener(state -> events.add("set " + state));
        ZLNotificationCheckManager.getInstance(activity).setZLNotificationCheckListener(
                (type, result) -> events.add(type + " " + result.get("notificationId") + " " + result.get("title")));
    }

    /** As the checkAndShowNotification action: "addNotification" is 1000, anything else 1002. */
    private void checkAndShow(String notificationType, String id, String title, long triggerTime) {
        HashMap<String, String> params = new HashMap<>();
        params.put("notificationId", id);
        params.put("title", title);
        params.put("content", "Come back");
        params.put("triggerTime", String.valueOf(triggerTime));
        ZLNotificationCheckManager.getInstance(activity).checkAndShowNotification(
                "addNotification".equals(notificationType) ? 1000 : 1002, params);
    }

    private void fireNextAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ZLNotificationCheckManager.ALARM_ACTION, intent.getAction());
        Robolectric.buildService(ZLNotificationAlarmService.class, intent).create().startCommand(0, 1);
    }

    private String titleOf(int id) {
        return notifications.getNotification(id).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void addShowsNowOrWhenTheAlarmFiresAndRefusesABadId() {
        checkAndShow("addNotification", "1", "Now", 0);
        assertEquals("Now", titleOf(1));
        checkAndShow("addNotification", "2", "Later", System.currentTimeMillis() + 60000);
        assertNull(notifications.getNotification(2));
        assertEquals(1, alarms.getScheduledAlarms().size());
        fireNextAlarm();
        assertEquals("Later", titleOf(2));
        checkAndShow("addNotification", "two", "Bad", 0);
        assertEquals(2, notifications.size());
        assertEquals(Arrays.asList("1000 1 Now", "1000 2 Later"), events);
    }

    @Test
    public void updateReplacesTheContentOfAScheduledNotification() {
        long later = System.currentTimeMillis() + 60000;
        checkAndShow("addNotification", "7", "Old", later);
        checkAndShow("updateNotification", "7", "New", later);
        assertEquals(1, alarms.getScheduledAlarms().size());
        fireNextAlarm();
        assertEquals("New", titleOf(7));
        assertEquals(Arrays.asList("1002 7 New"), events);
    }

    @Test
    public void deleteByIdAndAllCancelsNotificationsAndAlarms() {
        long later = System.currentTimeMillis() + 60000;
        checkAndShow("addNotification", "1", "Now", 0);
        checkAndShow("addNotification", "2", "Later", later);
        checkAndShow("addNotification", "3", "Later", later);
        events.clear();
        ZLNotificationCheckManager.getInstance(activity).deleteNotificationOrAlarmByNotificationId(9);
        ZLNotificationCheckManager.getInstance(activity).deleteNotificationOrAlarmByNotificationId(2);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(Arrays.asList("1004 2 null"), events);
        ZLNotificationCheckManager.getInstance(activity).deleteAllNotificationOrAlarm();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, notifications.size());
        assertEquals(3, events.size());
    }

    @Test
    public void permissionPageGoesThroughTheDialogAndReportsTheResult() {
        notifications.setNotificationsEnabled(false);
        ZLNotificationCheckManager.getInstance(activity).openNotificationsPermission(activity);
        ShadowDialog.getLatestDialog().findViewById(activity.getResources().getIdentifier(
                "zl_notification_sdk_dialog_cancel_btn", "id", activity.getPackageName())).performClick();
        assertEquals(Arrays.asList("set 1001"), events);

        ZLNotificationCheckManager.getInstance(activity).openNotificationsPermission(activity);
        ShadowDialog.getLatestDialog().findViewById(activity.getResources().getIdentifier(
                "zl_notification_sdk_dialog_confirm_btn", "id", activity.getPackageName())).performClick();
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, page.intent.getAction());
        notifications.setNotificationsEnabled(true);
        ZLNotificationCheckManager.getInstance(activity).onActivityResult(page.requestCode, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("set 1001", "set 1000"), events);

        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        ZLNotificationCheckManager.getInstance(activity).openNotificationsPermission(activity);
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(activity).getNextStartedActivity().getAction());
        ZLNotificationCheckManager.getInstance(activity).onResume(activity.getIntent());
        assertEquals(Arrays.asList("set 1001", "set 1000", "set 1003"), events);
    }

    @Test
    public void launchFromANotificationIsReportedOnce() {
        checkAndShow("addNotification", "5", "Gift", 0);
        Intent launch = shadowOf(notifications.getNotification(5).contentIntent).getSavedIntent();
        ZLNotificationCheckManager.getInstance(activity).onNewIntent(launch);
        ZLNotificationCheckManager.getInstance(activity).onResume(launch);
        assertEquals(Arrays.asList("1000 5 Gift", "1003 5 Gift"), events);
    }
}
