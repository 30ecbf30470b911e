/*
 * Turns millisecond durations and timestamps into display strings. lastTimeFormat gives a compact
 * day/hour/minute/second text, and TimeFormat gives a clock-style HH:MM:SS string. getDateFormat
 * maps a numbered date order to a SimpleDateFormat pattern or a sample date, and format appends a
 * 12- or 24-hour time to that pattern. getLocalTime formats an epoch time in the default locale
 * and time zone.
 */
package com.telmelio.servermonitorplus.util;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeFormatter {
    public static final String TIME_12_HOUR = "hh:mm a";
    public static final String TIME_24_HOUR = "HH:mm";
    public static String DATE_FORMAT = "MM/dd";
    public static String DATE_TIME = "yyyy-MM-dd HH:mm";
    public static String TIME_WIHT_MOUTH_12_HOUR = "MM/dd hh:mm:ss a";
    /**
     * Resolves to "MM/dd HH:mm:ss".
     */
    public static String TIME_WIHT_MOUTH_24_HOUR = "MM/dd "+ TIME_24_HOUR+":ss";

    /**
     * Leaves out zero days, hours and minutes, but always shows seconds, and the text ends with a
     * space. 93,784,000 ms gives 93784 s, 1563 min, 26 h and 1 day, so the result is "1 d 2 h 3 m
     * 4 s ". Zero gives "0 s ".
     */
    public static String lastTimeFormat(long time) {
        long seconds = time/1000;
        long mins = seconds/60;
        long hours = mins/60;
        int days = (int) (hours/24);

        int hr = (int) (hours%24);
        int min = (int) (mins%60);
        int sec = (int) (seconds%60);

        String last_time ="";

        last_time += days > 0 ? String.valueOf(days)+ " d "  : "";
        last_time += hr > 0 ? String.valueOf(hr)+ " h " : "";
        last_time += min > 0 ? String.valueOf(min)+ " m " : "";
        last_time += sec + " s ";
        return last_time;
    }
    /**
     * Hours wrap at 24 and whole days are dropped: 90,061,000 ms gives 25 hours, so the result is
     * "01:01:01".
     */
    public static String TimeFormat(long time) {
        long seconds = time/1000;
        long mins = seconds/60;
        long hours = mins/60;

        int hr = (int) (hours%24);
        int min = (int) (mins%60);
        int sec = (int) (seconds%60);

        String time_format ;
        String h = "00:";
        String m = "00:";
        String s = "00";
        // Each part keeps its "00" default unless it is positive, so zero and negative components
        // print as 00; values 1–9 get a leading zero.
        if(hr < 10){
            if(hr > 0){
                h = "0"+hr+":";
            }else{
                h = "00:";
            }
        }else{
            if(hr > 0){
                h = hr+":";
            }else{
                h = "00:";
            }
        }

        if(min < 10){
            if(min > 0){
                m = "0"+min+":";
            }
        }else{
            if(min > 0){
                m = min+":";
            }
        }

        if(sec < 10){
            if(sec > 0){
                s = "0"+sec;
            }
        }else{
            if(sec > 0){
                s = ""+sec;
            }
        }

        time_format = h + m + s;
        return time_format;
    }

    /**
     * Uses seconds in both variants. For example, dateViewSkel 2 with b24 gives the pattern
     * "dd/MM/yyyy HH:mm:ss".
     */
    public static String format(boolean b24, Date d, int dateViewSkel) {
        String dateFormat = getDateFormat(dateViewSkel, false);
        String time12 = dateFormat + " hh:mm:ss a";
        String time24 = dateFormat + " HH:mm:ss";
        SimpleDateFormat d24 = new SimpleDateFormat(time24);
        SimpleDateFormat d12 = new SimpleDateFormat(time12);
        if (b24) {
            return d24.format(d);
        } else {
            return d12.format(d);
        }
    }

    /**
     * 0 and any unknown value fall to the year-first pattern. With isExample, a fixed sample date
     * in the same order is returned instead of a pattern, ready for display.
     */
    public static String getDateFormat(int dateViewSkel,
                                       boolean isExample) {
        String dateFormat = "yyyy/MM/dd";
        switch (dateViewSkel) {
            case 0:
            default:
                if (isExample) {
                    dateFormat = "2013/05/28";
                }
                break;
            case 1:
                if (isExample) {
                    dateFormat = "05/28/2013";
                } else {
                    dateFormat = "MM/dd/yyyy";
                }
                break;
            case 2:
                if (isExample) {
                    dateFormat = "28/05/2013";
                } else {
                    dateFormat = "dd/MM/yyyy";
                }
                break;
        }
        return dateFormat;
    }

    public static String getLocalTime(long time, Context context,String formatTime) {
        Date date = new Date(time);
        Configuration config = new Configuration();
        Settings.System.getConfiguration(context.getApplicationContext().getContentResolver(), config);
        // Takes the zone of a Calendar built for the default locale, which is the device's default
        // time zone.
        TimeZone timeZone = Calendar.getInstance(Locale.getDefault()).getTimeZone();
        SimpleDateFormat sdf = new SimpleDateFormat(formatTime, Locale.getDefault());
        sdf.setTimeZone(timeZone);

        return sdf.format(date);
    }
}
