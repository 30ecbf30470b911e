/*
 * Holds the ringtone, content and title of one notification and is Serializable, so it can be
 * passed in an Intent or Bundle extra. The no-argument constructor leaves all three fields null
 * until the setters fill them.
 */
package com.telmelio.servermonitorplus.entity;

import java.io.Serializable;

/**
 * 用以定义通知信息
 */
public class NotificationInfo implements Serializable {
    private String mRingtone;//通知铃声
    private String mNotificationContent;//通知内容
    private String mNotificationTitle;//通知标题

    /**
     * 通知信息的构造方法
     */
    public NotificationInfo() {
    }

    /**
     * 通知信息的构造方法
     * @param  mRingtone:指提醒的音乐
     * @param  mNotificationContent:指提醒的内容
     * @param  mNotificationTitle:指提醒的标题
     */
    public NotificationInfo(String mRingtone,String mNotificationContent,String mNotificationTitle) {
        // All three parameters are Strings and are taken in the order ringtone, content, title.
        // Swapping two of them still compiles, but the values end up in the wrong fields.
        this.mRingtone = mRingtone;
        this.mNotificationContent = mNotificationContent;
        this.mNotificationTitle = mNotificationTitle;
    }

    public String getRingtone() {
        return mRingtone;
    }

    public void setRingtone(String mRingtone) {
        this.mRingtone = mRingtone;
    }

    public String getNotificationContent() {
        return mNotificationContent;
    }

    public void setNotificationContent(String mNotificationContent) {
        this.mNotificationContent = mNotificationContent;
    }

    public String getNotificationTitle() {
        return mNotificationTitle;
    }

    public void setNotificationTitle(String mNotificationTitle) {
        this.mNotificationTitle = mNotificationTitle;
    }

}
