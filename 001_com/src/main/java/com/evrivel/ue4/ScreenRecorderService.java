/*
 * Runs a foreground service for screen recording. Each start command posts a persistent
 * notification, promotes the service to the foreground, and then calls back into the running
 * GameActivity instance. The notification and foreground work happen only on API 26 and above. On
 * older releases the service still starts and calls back, but it stays a background service. Apart
 * from logging, onCreate and onDestroy do no work, so the start path carries all of the behaviour.
 */
package com.evrivel.ue4;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class ScreenRecorderService extends Service {
    
    /**
     * The channel created in startNotification and the Notification.Builder share this id, so the
     * notification is posted to that channel.
     */
    private final  String NOTIFICATION_CHANNEL_ID = "com.evrivel.ue4.ScreenRecorderService";
    private final  String NOTIFICATION_CHANNEL_NAME = "com.evrivel.ue4.channel_name";
    private final  String NOTIFICATION_CHANNEL_DESC = "com.evrivel.ue4.channel_desc";

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ScreenRecordTag", "[ScreenRecord] : onCreate, threadId=" + (int) Thread.currentThread().getId());
    }

    @Override
    public void onDestroy() {
        Log.d("ScreenRecordTag", "[ScreenRecord] : onDestroy. ");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d("ScreenRecordTag", "[ScreenRecord] : onStartCommand, threadId=" + (int) Thread.currentThread().getId());
        // Foreground promotion comes before the GameActivity callback. The callback reads the
        // static _activity field, so a GameActivity instance must already be set when the service
        // starts.
        startNotification();
        GameActivity._activity.OnScreenRecordServiceStart();
        // START_STICKY asks the system to recreate the service after it is killed. It then calls
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }
    
    public void startNotification() {
        Log.d("ScreenRecordTag", "[ScreenRecord] : startNotification, threadId=" + (int) Thread.currentThread().getId());
        int version = Build.VERSION.SDK_INT;
        // Notification channels and the two-argument Builder exist only from API 26, so the whole
        // body sits inside this check and does nothing below it.
        if(version >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(NOTIFICATION_CHANNEL_DESC);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            // From API 31 every PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
            // used there and older versions pass 0. Tapping the notification opens GameActivity.
            int flag = 0;
            if (version >= Build.VERSION_CODES.S) {
                flag = PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, GameActivity.class), flag);
            Notification.Builder notificationBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
            notificationBuilder.setSmallIcon(getApplicationInfo().icon);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setTicker("Foreground Service Start");
            notificationBuilder.setContentTitle("ScreenRecord");
            notificationBuilder.setContentText("正在运行...");

            // From API 29 the foreground service type is given as media projection, which screen
            // capture needs; earlier versions use the two-argument form. The value 1 is the
            // notification id.
            if (version < Build.VERSION_CODES.Q) {
                this.startForeground(1, notificationBuilder.getNotification());
            } else {
                this.startForeground(1, notificationBuilder.getNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            }
        }
    }
}
