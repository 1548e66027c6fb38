/*
 * Checks and requests the exact-alarm permission, and schedules or cancels alarms that start
 * ZLNotificationAlarmService with notification data. Permission state goes to the listener held by
 * ZLNotificationCheckManager. It reports 1004 when exact alarms are allowed, and always below
 * Android 12; it reports 1003 when they are not allowed. openAlarmSettingPage sets a static flag
 * before opening the system settings screen, and onResume reports the state only while that flag
 * is set. setAlarmTimer and cancelAlarmTimer build the same intent apart from extras, so a cancel
 * matches the PendingIntent a schedule created.
 */
package com.seldenia.push.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.seldenia.push.ZLNotificationCheckManager;
import com.seldenia.push.entity.ZLNotificationChannelEntity;
import com.seldenia.push.entity.ZLNotificationEntity;
import com.seldenia.push.listeners.ZLNotificationSetListener;

/**
 * 闹钟相关操作
 */
public class ZLNotificationAlarmTimeUtil {
    private static final String TAG = "ZLNotificationAlarmTimeUtil";
    /**
     * The flag is static, so it is shared by all callers in the process. Only onResume reads it,
     * so coming back to the foreground for any other reason reports nothing.
     */
    private static boolean isFromAlarmSettingPage;

    /**
     * 获取准确闹钟权限
     *
     * @param context {@link Context}
     */
    public static void getIsAlarmAccurateReminderPermission(Context context) {
        // When no listener is registered, the check still runs but every report is skipped.
        ZLNotificationSetListener zlNotificationSetListener = ZLNotificationCheckManager.getZLNotificationSetListener();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // canScheduleExactAlarms exists only from API 31, which is why the version check comes
            // first.
            if (alarmManager.canScheduleExactAlarms()) {
                if (zlNotificationSetListener != null)
                    zlNotificationSetListener.onListener(1004);
            } else {
                if (zlNotificationSetListener != null)
                    zlNotificationSetListener.onListener(1003);
            }
        } else { //android12以下返回准确提醒权限已授权。
            if (zlNotificationSetListener != null)
                zlNotificationSetListener.onListener(1004);
        }
    }

    /**
     * 跳转准确闹钟权限设置页
     *
     * @param context {@link Context}
     */
    public static void openAlarmSettingPage(Context context) {
        ZLNotificationSetListener zlNotificationSetListener = ZLNotificationCheckManager.getZLNotificationSetListener();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { //android12及以上跳转准确闹钟权限设置页
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager.canScheduleExactAlarms()) {
                if (zlNotificationSetListener != null)
                    zlNotificationSetListener.onListener(1004);
            } else {
                // The flag is set before the settings screen opens, so the onResume that follows
                // the user's return reports the possibly changed state.
                isFromAlarmSettingPage = true;
                Uri uri = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri);
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else { //android12以下返回准确提醒权限已授权。
            if (zlNotificationSetListener != null)
                zlNotificationSetListener.onListener(1004);
        }
    }

    /**
     * 当回到前台时调用。
     * @param context {@link Context}
     */
    public static void onResume(Context context){
        if(isFromAlarmSettingPage){
            // The flag is cleared before the check, so a later onResume without another trip to
            // settings reports nothing.
            isFromAlarmSettingPage = false;
            ZLNotificationSetListener zlNotificationSetListener = ZLNotificationCheckManager.getZLNotificationSetListener();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { //android12及以上检测准确闹钟权限
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager.canScheduleExactAlarms()) {
                    if (zlNotificationSetListener != null)
                        zlNotificationSetListener.onListener(1004);
                } else {
                    if (zlNotificationSetListener != null)
                        zlNotificationSetListener.onListener(1003);
                }
            } else { //android12以下返回准确提醒权限已授权。
                if (zlNotificationSetListener != null)
                    zlNotificationSetListener.onListener(1004);
            }
        }
    }

    /**
     * 发送闹钟通知
     *
     * @param context {@link Context}
     * @param requestCode 同一个PendingIntent的编码 作用是保证每个通知都能设置独立闹钟。但保证有效传入必须注意 触发时间triggerAtMillis达到多个通知都一致的情况下 需要保证传入不同的requestCode。
     *                    因为PendingIntent：当两个PendingIntent对象的Action、Data、Category、ComponentName、Flag和其它属性都相同的时候，这两个PendingIntent对象就相同。否则就是不同的对象。
     * @param triggerAtMillis 闹钟触发时间
     * @param action 闹钟的intent,与清单文件intent-filter的actio的值要相同；
     * @param notificationType 通知类型
     * @param channelEntity {@link ZLNotificationChannelEntity}
     * @param notificationEntity {@link ZLNotificationEntity}
     */
    public static void setAlarmTimer(Context context, int requestCode, long triggerAtMillis, String action,
                                     String notificationType, ZLNotificationChannelEntity channelEntity, ZLNotificationEntity notificationEntity) {
        Intent intent = new Intent();
        // The service is named explicitly by class inside the host package. cancelAlarmTimer must
        // build the same component, action and requestCode to find this alarm.
        intent.setClassName(context.getPackageName(), "com.seldenia.push.services.ZLNotificationAlarmService");
        intent.setAction(action);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // alarmId passes the requestCode on to the service; the three other extras carry the data
        // for building the notification.
        intent.putExtra("alarmId", requestCode);
        intent.putExtra("notificationType", notificationType);
        intent.putExtra("notificationChannelEntity", channelEntity);
        intent.putExtra("notificationEntity", notificationEntity);

        PendingIntent operation;
        // Extras take no part in PendingIntent matching. A second call with the same action and
        // requestCode gets the existing PendingIntent, updated to the new extras, and replaces that
        // alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            operation = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            operation = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // android12 检测精确闹钟权限，无权限则降级提醒
            if (alarmManager.canScheduleExactAlarms()) {
                // setExactAndAllowWhileIdle fires at triggerAtMillis even when the device is idle
                // in Doze, and RTC_WAKEUP wakes the device.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
            } else {//无权限时降级处理
                Log.w(TAG, "ACTION_REQUEST_SCHEDULE_EXACT_ALARM permission not set,unable to pop up scheduled notifications");
                // setWindow needs no exact-alarm permission. The alarm is delivered somewhere in a
                // 1000 ms window starting at the trigger time; for example, a trigger at T fires
                // between T and T+1000 ms.
                alarmManager.setWindow(AlarmManager.RTC_WAKEUP, triggerAtMillis, 1000, operation);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // android6.0以上
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // android5.0以上
            // This branch runs only on API 21 and 22, because API 23 and up take the branch above.
            // The same PendingIntent is passed as the alarm clock's show intent and as the
            // operation.
            AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(triggerAtMillis, operation);
            alarmManager.setAlarmClock(info, operation);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // android4.4以上
            // From API 19, set() may be delivered late, so setExact is used to keep the time
            // exact.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        } else { //android4.3
            // Below API 19, set() is delivered at the exact time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        }
    }

    /**
     * 取消闹钟通知
     *
     * @param context {@link Context}
     * @param action 闹钟的intent,与清单文件intent-filter的actio的值要相同；
     * @param requestCode 同一个PendingIntent的编码，
     */
    public static void cancelAlarmTimer(Context context, String action, int requestCode) {
        // No extras are added here, since extras take no part in PendingIntent matching.
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), "com.seldenia.push.services.ZLNotificationAlarmService");
        intent.setAction(action);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        PendingIntent operation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            operation = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
        else
            operation = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // cancel removes any scheduled alarm whose PendingIntent matches this action, component
        // and requestCode.
        alarmManager.cancel(operation);
    }


}
