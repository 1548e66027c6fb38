/*
 * Started when an alarm fires. It reads the channel and notification entities plus the type string
 * from its intent, posts the notification through the manager singleton, and stops itself. Binding
 * is not supported.
 */
package com.seldenia.push.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.seldenia.push.ZLNotificationCheckManager;
import com.seldenia.push.entity.ZLNotificationChannelEntity;
import com.seldenia.push.entity.ZLNotificationEntity;

/**
 * 闹钟到时由 ZLNotificationAlarmTimeUtil.setAlarmTimer 设置的 PendingIntent 启动, 发出通知
 */
public class ZLNotificationAlarmService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Both entities must be present. If either extra is missing, nothing is posted, but
            // the service still stops.
            ZLNotificationChannelEntity channelEntity = (ZLNotificationChannelEntity) intent.getSerializableExtra("notificationChannelEntity");
            ZLNotificationEntity notificationEntity = (ZLNotificationEntity) intent.getSerializableExtra("notificationEntity");
            if (channelEntity != null && notificationEntity != null) {
                // getInstance with the service reaches the same singleton, which keeps the
                // application context, and the check listener gets the post if it is set.
                ZLNotificationCheckManager.getInstance(this).showNotification(
                        Integer.parseInt(intent.getStringExtra("notificationType")), channelEntity, notificationEntity);
            }
        }
        // stopSelf with startId stops the service only if no newer start has arrived in the
        // meantime.
        stopSelf(startId);
        // NOT_STICKY means the system does not restart the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }
}
