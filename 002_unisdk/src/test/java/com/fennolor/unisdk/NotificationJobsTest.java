/*
 * Tests local notifications and the notification permission, driven through the SDK's action
 * calls. A notification is posted at once or scheduled with AlarmManager, and the test fires the
 * alarm by starting the alarm service with the saved intent. The notification is then tapped and
 * deleted. What the game was told is recovered by gameTold, which reads the game's GameActivity
 * log lines rather than a callback. Each test depends on the order of its steps, since later
 * asserts count notifications, alarms and log entries that earlier steps left behind.
 */
package com.fennolor.unisdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.seldenia.push.ZLNotificationCheckManager;
import com.seldenia.push.services.ZLNotificationAlarmService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local notifications as the game runs them: the notification actions through the channel SDK's
 * customAction, the alarm service posting, and the game's lifecycle forwards; the game is told
 * through its ext callback (ZLLocalNotification, ZLLocalNotificationSet).
 */
public class NotificationJobsTest extends com.fennolor.sdk.plugin.SDKTestSupport {

	/**
	 * The manager keeps the application it was made with and, being static, outlives a test: the
	 * game's start makes it afresh, as in a new process.
	 */
	@Rule
	public final ExternalResource newManager = new ExternalResource() {
		@Override
		protected void before() throws Exception {
			// The static field is looked up by its name, so renaming it in the manager makes every
			// test here fail with NoSuchFieldException before it runs.
			Field instance = ZLNotificationCheckManager.class.getDeclaredField("instance");
			instance.setAccessible(true);
			// The first null is the receiver, which is ignored for a static field.
			instance.set(null, null);
		}
	};

	/**
	 * Every value goes as a string. A triggerTime of 0 posts the notification at once, while a
	 * future millisecond time leaves an alarm instead, as the first test shows.
	 */
	private String checkAndShow(String notificationType, String id, String title, long triggerTime) {
		return action("checkAndShowNotification", paramsOf("notificationType", notificationType, "notificationId", id, "title", title,
				"content", "Come back", "triggerTime", String.valueOf(triggerTime)));
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private String titleOf(int id) {
		// Reads the title from the posted notification's extras under the int id that was passed
		// as a string, such as "1" giving id 1.
		return notifications().getNotification(id).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	private int id(String name) {
		// getIdentifier returns 0 when no id of that name exists, so a renamed layout id makes
		// findViewById yield null and the click throw.
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/**
	 * What the game was told under this ext action, each as the values of these keys.
	 */
	private static List<String> gameTold(String extAction, String... keys) {
		List<String> told = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameActivity")) {
			// The trailing space keeps "ZLLocalNotification" from also matching
			// "ZLLocalNotificationSet" lines.
			if (item.msg.startsWith("onExtAction " + extAction + " ")) {
				List<String> values = new ArrayList<>();
				for (String key : keys) {
					// The key must follow "{" or a space, so "title" does not match inside a
					// longer key such as "subtitle". The value stops at a comma or "}". For
					// example, "{notificationType=addNotification, notificationId=1, title=Now}"
					// gives "addNotification 1 Now".
					Matcher value = Pattern.compile("[{ ]" + key + "=([^,}]*)").matcher(item.msg);
					// A missing key adds null, which String.join writes as "null", as in
					// "deleteNotification 1 null".
					values.add(value.find() ? value.group(1) : null);
				}
				told.add(String.join(" ", values));
			}
		}
		return told;
	}

	@Test
	public void notificationsShowNowOrWhenTheAlarmFiresAndAreUpdatedTappedAndDeleted() {
		// One minute ahead, so the notification is scheduled as an alarm rather than posted.
		long later = System.currentTimeMillis() + 60000;
		checkAndShow("addNotification", "1", "Now", 0);
		assertEquals("Now", titleOf(1));
		checkAndShow("addNotification", "2", "Later", later);
		// The update replaces the scheduled one: only one alarm remains, and firing it shows
		// "New".
		checkAndShow("updateNotification", "2", "New", later);
		// A non-numeric id posts nothing and tells the game nothing, so the count stays at 1.
		checkAndShow("addNotification", "two", "Bad", 0);
		assertEquals(1, notifications().size());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		// The PendingIntent's saved intent is what the alarm would deliver, so starting the
		// service with it fires the alarm by hand.
		Intent alarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		Robolectric.buildService(ZLNotificationAlarmService.class, alarm).create().startCommand(0, 1);
		assertEquals("New", titleOf(2));

		// the player taps the first: the game comes back to the front with it
		Intent tapped = shadowOf(notifications().getNotification(1).contentIntent).getSavedIntent();
		// Delivering the tap intent as a new intent and then resuming is what gives the
		// "clickNotification 1 Now" entry.
		new Instrumentation().callActivityOnNewIntent(activity, tapped);
		new Instrumentation().callActivityOnResume(activity);

		// The non-numeric id returns null and deletes nothing.
		assertNull(action("deleteNotificationOrAlarmByNotificationId", paramsOf("notificationId", "two")));
		action("deleteNotificationOrAlarmByNotificationId", paramsOf("notificationId", "1"));
		assertEquals(1, notifications().size());
		action("deleteAllNotificationOrAlarm", paramsOf());
		assertEquals(0, notifications().size());
		assertEquals(0, alarms.getScheduledAlarms().size());
		// Entries appear in log order. Deletions carry no title, hence the null.
		assertEquals(List.of("addNotification 1 Now", "updateNotification 2 New", "clickNotification 1 Now",
				"deleteNotification 1 null", "deleteNotification 2 null"), gameTold("ZLLocalNotification", "notificationType", "notificationId", "title"));
	}

	@Test
	public void permissionGoesThroughTheDialogAndTheSettingsPagesAndTellsTheGame() {
		// With notifications off, the permission action opens the SDK's dialog.
		notifications().setNotificationsEnabled(false);
		action("openNotificationsPermission", paramsOf());
		ShadowDialog.getLatestDialog().findViewById(id("zl_notification_sdk_dialog_cancel_btn")).performClick();
		action("openNotificationsPermission", paramsOf());
		ShadowDialog.getLatestDialog().findViewById(id("zl_notification_sdk_dialog_confirm_btn")).performClick();
		ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, page.intent.getAction());
		// Notifications are enabled before the settings page returns, so the check on return reads
		// true.
		notifications().setNotificationsEnabled(true);
		shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, null);

		// notifications allowed, exact alarms not: their settings page, checked again on return
		ShadowAlarmManager.setCanScheduleExactAlarms(false);
		action("openNotificationsPermission", paramsOf());
		assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(activity).getNextStartedActivity().getAction());
		new Instrumentation().callActivityOnResume(activity);
		action("areNotificationsEnabled", paramsOf());
		// The expected values follow, in order, the cancel, the return from the notification
		// settings page and the exact-alarm steps.
		assertEquals(List.of("false", "true", "false", "true"), gameTold("ZLLocalNotificationSet", "isAllowed"));
	}
}
