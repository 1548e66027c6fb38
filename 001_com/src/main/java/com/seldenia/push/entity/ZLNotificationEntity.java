/*
 * Holds one notification's id, title, content and trigger time. It is Serializable so it can
 * travel in the alarm's intent, and toMap gives the string map used for reports and click extras.
 */
package com.seldenia.push.entity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 通知内容, carried to the alarm service in the alarm's intent.
 */
public class ZLNotificationEntity implements Serializable {
    /**
     * Serves as the notify id and as the PendingIntent request code in the manager.
     */
    private final int notificationId;
    private final String title;
    private final String content;
    /**
     * 0 when no valid trigger time was given, which means the notification was shown at once.
     */
    private final long triggerTime;

    public ZLNotificationEntity(int notificationId, String title, String content, long triggerTime) {
        this.notificationId = notificationId;
        this.title = title;
        this.content = content;
        this.triggerTime = triggerTime;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * The map reported to the game.
     */
    public HashMap<String, String> toMap() {
        // Every value becomes a string. The id 7 with trigger time 0 gives notificationId "7" and
        // triggerTime "0".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("notificationId", String.valueOf(notificationId));
        map.put("title", title);
        map.put("content", content);
        map.put("triggerTime", String.valueOf(triggerTime));
        return map;
    }
}
