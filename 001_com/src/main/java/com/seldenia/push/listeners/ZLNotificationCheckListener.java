package com.seldenia.push.listeners;

import java.util.Map;

/**
 * 本地通知回调: 1000 通知到来, 1002 通知刷新, 1003 通知点击, 1004 通知删除
 */
public interface ZLNotificationCheckListener {
    void onListener(int notificationType, Map<String, String> result);
}
