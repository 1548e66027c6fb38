/*
 * Posts local notifications, either straight away or later through an alarm that starts
 * ZLNotificationAlarmService, which calls back into showNotification. Every id that is set is kept
 * in SharedPreferences so it can be cancelled after a restart. Each click launches the app with
 * the notification's map as an extra, and onResume or onNewIntent reads that extra back and
 * reports it. Permission states go to a static set listener, and notification events go to the
 * instance's check listener. The singleton holds only the application context.
 */
package com.seldenia.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.seldenia.push.entity.ZLNotificationChannelEntity;
import com.seldenia.push.entity.ZLNotificationEntity;
import com.seldenia.push.floatview.ZLNotificationDialog;
import com.seldenia.push.listeners.ZLNotificationCheckListener;
import com.seldenia.push.listeners.ZLNotificationSetListener;
import com.seldenia.push.utils.ZLNotificationAlarmTimeUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 本地通知管理。checkAndShowNotification 的参数: notificationId (整型, 必填), title, content,
 * triggerTime (毫秒时间戳, 为空或已过则立即显示), channelId, channelName。
 */
public class ZLNotificationCheckManager {
    private static final String TAG = "ZLNotificationCheckManager";
    /**
     * 闹钟的 action, 与清单文件中 ZLNotificationAlarmService 的 intent-filter action 相同
     */
    public static final String ALARM_ACTION = "com.seldenia.push.action.NOTIFICATION_ALARM";
    /**
     * Extra key on the launch intent that holds the clicked notification's map.
     * checkNotificationClick reads it back.
     */
    private static final String EXTRA_CLICK_NOTIFICATION = "zlClickNotification";
    /**
     * Marks the return from the notification settings page in onActivityResult.
     */
    private static final int REQUEST_CODE_NOTIFICATION_SETTING = 500031;
    private static final String SP_NAME = "zl_notification";
    private static final String SP_KEY_IDS = "notificationIds";
    /**
     * Channel used when params have no channelId or channelName key.
     */
    private static final String DEFAULT_CHANNEL_ID = "zl_notification_channel";
    private static final String DEFAULT_CHANNEL_NAME = "Notifications";

    /**
     * Static, so it can be set before any instance exists and is shared by every caller.
     */
    private static ZLNotificationSetListener zlNotificationSetListener;
    private static ZLNotificationCheckManager instance;

    /**
     * Always the application context, taken in getInstance, so the singleton holds no activity.
     */
    private final Context context;
    private ZLNotificationCheckListener zlNotificationCheckListener;
    /**
     * The permission dialog, kept so shutdownResource can dismiss it.
     */
    private ZLNotificationDialog notificationDialog;

    private ZLNotificationCheckManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is used. Later arguments are ignored.
     */
    public static synchronized ZLNotificationCheckManager getInstance(Context context) {
        if (instance == null) {
            instance = new ZLNotificationCheckManager(context.getApplicationContext());
        }
        return instance;
    }

    public static void setZLNotificationSetListener(ZLNotificationSetListener listener) {
        zlNotificationSetListener = listener;
    }

    public static ZLNotificationSetListener getZLNotificationSetListener() {
        return zlNotificationSetListener;
    }

    public void setZLNotificationCheckListener(ZLNotificationCheckListener listener) {
        zlNotificationCheckListener = listener;
    }

    /**
     * 显示或定时一个通知
     *
     * @param notificationType 1000 新增, 1002 刷新 (同一 notificationId 的内容被替换)
     */
    public void checkAndShowNotification(int notificationType, HashMap<String, String> params) {
        int notificationId;
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so a missing id and a bad id both log and stop here.
            notificationId = Integer.parseInt(params.get("notificationId"));
        } catch (NumberFormatException e) {
            Log.e(TAG, "通知 ID 为空或不为整型数据: " + params.get("notificationId"));
            return;
        }
        // With notifications disabled, 1001 is reported and nothing is stored or scheduled.
        if (!getNotificationManager().areNotificationsEnabled()) {
            reportSetState(1001);
            return;
        }
        long triggerTime = 0;
        try {
            // triggerTime stays 0 when it is absent or not a number, and 0 always counts as past,
            // so the notification is shown now.
            triggerTime = Long.parseLong(params.get("triggerTime"));
        } catch (NumberFormatException e) {
            Log.w(TAG, "triggerTime 为空或不为整型数据, 立即显示");
        }
        ZLNotificationChannelEntity channelEntity = new ZLNotificationChannelEntity(
                params.getOrDefault("channelId", DEFAULT_CHANNEL_ID), params.getOrDefault("channelName", DEFAULT_CHANNEL_NAME));
        ZLNotificationEntity notificationEntity = new ZLNotificationEntity(notificationId,
                params.getOrDefault("title", ""), params.getOrDefault("content", ""), triggerTime);

        // The id is recorded before scheduling or showing, so both delete methods can find it.
        // Setting the same id again leaves the set unchanged.
        Set<String> ids = getNotificationIds();
        ids.add(String.valueOf(notificationId));
        saveNotificationIds(ids);
        // With now at 1,000,000 and triggerTime at 1,060,000, an alarm is set for a minute later.
        // With triggerTime 500, the notification is shown now.
        if (triggerTime > System.currentTimeMillis()) {
            // The type travels as a string in the alarm, and the service parses it back to an int.
            ZLNotificationAlarmTimeUtil.setAlarmTimer(context, notificationId, triggerTime, ALARM_ACTION,
                    String.valueOf(notificationType), channelEntity, notificationEntity);
        } else {
            // An earlier alarm for this id would otherwise post its old content later.
            ZLNotificationAlarmTimeUtil.cancelAlarmTimer(context, ALARM_ACTION, notificationId);
            showNotification(notificationType, channelEntity, notificationEntity);
        }
    }

    /**
     * 发出通知, 点击通知启动应用并带上通知内容 (onResume / onNewIntent 时回调 1003)
     */
    public void showNotification(int notificationType, ZLNotificationChannelEntity channelEntity, ZLNotificationEntity notificationEntity) {
        NotificationManager notificationManager = getNotificationManager();
        // The channel is created on every post. Creating an existing channel id again does not add
        // a second channel.
        notificationManager.createNotificationChannel(new NotificationChannel(channelEntity.getChannelId(),
                channelEntity.getChannelName(), NotificationManager.IMPORTANCE_DEFAULT));
        // The app's own launcher icon is used as the small icon.
        Notification.Builder builder = new Notification.Builder(context, channelEntity.getChannelId())
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(notificationEntity.getTitle())
                .setContentText(notificationEntity.getContent())
                .setAutoCancel(true);
        // The launch intent is null when the app has no launcher activity, and the notification is
        // then posted with no click action.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            // SINGLE_TOP lets an activity already on top get the intent through onNewIntent, which
            // then reports the click.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launchIntent.putExtra(EXTRA_CLICK_NOTIFICATION, notificationEntity.toMap());
            // Using the notification id as the request code gives each id its own PendingIntent.
            // UPDATE_CURRENT makes a refreshed id carry its new content map.
            builder.setContentIntent(PendingIntent.getActivity(context, notificationEntity.getNotificationId(), launchIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Posting the same id again replaces the shown notification, and that is how refresh
        // (1002) works.
        notificationManager.notify(notificationEntity.getNotificationId(), builder.build());
        // Reports the type the caller gave, 1000 or 1002, for both immediate and alarm-driven
        // posts.
        reportCheck(notificationType, notificationEntity.toMap());
    }

    public void deleteAllNotificationOrAlarm() {
        // Each tracked id is cancelled and reported as 1004 before the stored set is emptied. The
        // ids were stored from parsed ints, so they parse back.
        for (String id : getNotificationIds()) {
            cancelNotificationOrAlarm(Integer.parseInt(id));
        }
        saveNotificationIds(new HashSet<String>());
    }

    public void deleteNotificationOrAlarmByNotificationId(int notificationId) {
        Set<String> ids = getNotificationIds();
        // Only tracked ids are cancelled. An unknown id logs a warning and nothing is reported.
        if (!ids.remove(String.valueOf(notificationId))) {
            Log.w(TAG, "没有 ID 为 " + notificationId + " 的通知或定时闹钟");
            return;
        }
        saveNotificationIds(ids);
        cancelNotificationOrAlarm(notificationId);
    }

    /**
     * 通知未允许时先弹窗说明, 确定后跳转通知设置页, 返回时 onActivityResult 回调 1000 / 1001;
     * 通知已允许时检查准确闹钟权限 (1004 / 跳转设置页, 返回时 onResume 回调 1003 / 1004)
     */
    public void openNotificationsPermission(final Activity activity) {
        if (getNotificationManager().areNotificationsEnabled()) {
            ZLNotificationAlarmTimeUtil.openAlarmSettingPage(activity);
            return;
        }
        final ZLNotificationDialog dialog = new ZLNotificationDialog(activity);
        dialog.setOnYesClickListener(new ZLNotificationDialog.OnYesClickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                // EXTRA_APP_PACKAGE opens this app's own notification settings rather than the
                // system-wide page.
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                activity.startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_SETTING);
            }
        });
        dialog.setOnNoClickListener(new ZLNotificationDialog.OnNoClickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
                int textId = activity.getResources().getIdentifier("zl_notification_disagree_notification_display", "string", activity.getPackageName());
                Toast.makeText(activity, textId, Toast.LENGTH_SHORT).show();
                // Refusing reports 1001 at once, with no visit to the settings page.
                reportSetState(1001);
            }
        });
        // Kept so shutdownResource can dismiss the dialog if it is still showing.
        notificationDialog = dialog;
        dialog.show();
    }

    /**
     * 通知是否允许, 结果也回调给设置监听 (1000 / 1001)
     */
    public boolean areNotificationsEnabled() {
        boolean enabled = getNotificationManager().areNotificationsEnabled();
        reportSetState(enabled ? 1000 : 1001);
        return enabled;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not used. The permission state is read again and reported, since the
        // settings page gives no result of its own.
        if (requestCode == REQUEST_CODE_NOTIFICATION_SETTING) {
            areNotificationsEnabled();
        }
    }

    public void onNewIntent(Intent intent) {
        checkNotificationClick(intent);
    }

    public void onResume(Intent intent) {
        // Alarm-permission handling runs before the click check on each resume.
        ZLNotificationAlarmTimeUtil.onResume(context);
        checkNotificationClick(intent);
    }

    public void shutdownResource() {
        if (notificationDialog != null && notificationDialog.isShowing()) {
            notificationDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so no activity is held after shutdown.
        notificationDialog = null;
    }

    private void checkNotificationClick(Intent intent) {
        if (intent == null) {
            return;
        }
        Serializable click = intent.getSerializableExtra(EXTRA_CLICK_NOTIFICATION);
        // The map was put as a HashMap, which is Serializable. Anything else under this key is
        // ignored.
        if (click instanceof Map) {
            // Removed so that a later resume with the same intent does not report the click again.
            intent.removeExtra(EXTRA_CLICK_NOTIFICATION);
            reportCheck(1003, (Map<String, String>) click);
        }
    }

    private void cancelNotificationOrAlarm(int notificationId) {
        // Both the shown notification and any pending alarm are cancelled, because the caller
        // cannot tell which one exists. The report carries only the id.
        getNotificationManager().cancel(notificationId);
        ZLNotificationAlarmTimeUtil.cancelAlarmTimer(context, ALARM_ACTION, notificationId);
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("notificationId", String.valueOf(notificationId));
        reportCheck(1004, result);
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * IDs of the notifications and alarms set and not deleted, kept across launches since alarms
     * outlive the process.
     */
    private Set<String> getNotificationIds() {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The stored set is copied, so changes made by callers never touch the preferences' own
        // set before saveNotificationIds.
        return new HashSet<String>(sp.getStringSet(SP_KEY_IDS, new HashSet<String>()));
    }

    private void saveNotificationIds(Set<String> ids) {
        // apply writes asynchronously, and a following getNotificationIds in this process already
        // sees the new set.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putStringSet(SP_KEY_IDS, ids).apply();
    }

    private void reportSetState(int state) {
        // Events are dropped when no listener is set, with nothing queued for a later listener.
        if (zlNotificationSetListener != null) {
            zlNotificationSetListener.onListener(state);
        }
    }

    private void reportCheck(int notificationType, Map<String, String> result) {
        if (zlNotificationCheckListener != null) {
            zlNotificationCheckListener.onListener(notificationType, result);
        }
    }
}
