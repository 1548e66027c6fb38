package com.seldenia.push.listeners;

/**
 * 通知设置状态回调: 1000 通知已允许, 1001 通知未允许, 1003 准确闹钟未授权, 1004 准确闹钟已授权
 */
public interface ZLNotificationSetListener {
    void onListener(int notificationSetState);
}
