/*
 * Holds the settings of one alarm raised when a site or server check fails: its priority,
 * ringtone, content text, mute time and ring count, each with a plain getter and setter.
 * Implementing Serializable lets it be put into an Intent or Bundle extra. Nothing is validated,
 * so the ints stay 0 and the strings stay null until they are set.
 */
package com.telmelio.servermonitorplus.entity;

import java.io.Serializable;

/**
 * 定义用于存储网站或服务器查询失败发生的警报的信息。
 */
public class AlarmInfo implements Serializable {

    //警报的优先级
    private int priority;
    //- 铃声（仅适用于通知）
    private String ringtone;
    //放入警报内容
    private String alarmContent;
    //警报弹出的持续时间
    private int muteTime;
    //报警器可以响多少次
    private int continueRing;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public String getAlarmContent() {
        return alarmContent;
    }

    public void setAlarmContent(String alarmContent) {
        this.alarmContent = alarmContent;
    }

    public int getMuteTime() {
        return muteTime;
    }

    public void setMuteTime(int muteTime) {
        this.muteTime = muteTime;
    }

    public int getContinueRing() {
        return continueRing;
    }

    public void setContinueRing(int continueRing) {
        this.continueRing = continueRing;
    }

}
