/*
 * Holds the notification channel's id and name. It is Serializable so it can travel as an intent
 * extra to the alarm service.
 */
package com.seldenia.push.entity;

import java.io.Serializable;

/**
 * 通知渠道, carried to the alarm service in the alarm's intent.
 */
public class ZLNotificationChannelEntity implements Serializable {
    /**
     * Used both to create the channel and to build the notification on it.
     */
    private final String channelId;
    private final String channelName;

    public ZLNotificationChannelEntity(String channelId, String channelName) {
        this.channelId = channelId;
        this.channelName = channelName;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }
}
