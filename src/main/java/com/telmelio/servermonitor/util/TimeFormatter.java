package com.telmelio.servermonitor.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Common, useful methods handling time and time formatting.
 */
public class TimeFormatter {
    /**
     * Patterns for SimpleDateFormat.
     */
    public static final String TIME_24_HOUR = "HH:mm";
    public static String TIME_WIHT_MOUTH_24_HOUR = "MM/dd HH:mm:ss";
    public static final String TIME_12_HOUR = "hh:mm a";
    public static String TIME_WIHT_MOUTH_12_HOUR = "MM/dd hh:mm:ss a";
    public static String DATE_FORMAT = "MM/dd";
    /**
     * Formats a duration in milliseconds as HH:mm:ss (hours wrap at 24).
     * @param time duration in milliseconds.
     * @return String representing the formatted time.
     */
    public static String TimeFormat(long time) {

        long hour = time/1000 /60/60%24;
        long minute = time/1000 /60%60;
        long second = time/1000 %60;
        String hourString;
        String minuteString;
        String secondString;
        // Pads each field to two digits; the > 0 checks only produce "00" for zero.
        if(hour<10){
            if(hour>0) {hourString = "0"+hour + ":";} else { hourString = "00:"; }
        }else{
            if(hour>0) {hourString = hour + ":";} else { hourString = "00:"; }
        }

        if(minute<10){
            if(minute>0) {minuteString = "0"+minute + ":";} else { minuteString = "00:"; }
        }else{
            if(minute>0) {minuteString = minute + ":";} else { minuteString = "00:"; }
        }

        if(second<10){
            if(second>0) {secondString = "0"+second;} else { secondString = "00"; }
        }else{
            if(second>0) {secondString = second +"";} else { secondString = "00"; }
        }

        return hourString+minuteString+secondString;
    }
    /**
     * Formats the date with the date format at the given index, followed by a 24- or 12-hour time.
     * @param datetime Date that needs to be formated
     * @param format index of date format
     */
    public static String format(boolean is24HoursFormat, Date datetime, int format) {
        String datefString = getDateFormat(format,false);
        String datetimeFormat24Hours = datefString+" HH:mm:ss";
        String datetimeFormat = datefString+" hh:mm:ss a";
        SimpleDateFormat dateTimeFormat24HoursDateFormat = new SimpleDateFormat(datetimeFormat24Hours);
        SimpleDateFormat datetimeFormatDateFormat = new SimpleDateFormat(datetimeFormat);
        return (is24HoursFormat) ? dateTimeFormat24HoursDateFormat.format(datetime)
                : datetimeFormatDateFormat.format(datetime);
    }
    /**
     * IsPreferences gives a sample date to show in the settings list, and otherwise the pattern
     * itself. Unknown indexes fall back to year/month/day.
     */
    public static  String getDateFormat(int dateFormatIdx,boolean IsPreferences){
        String dateFormat = "";
        switch(dateFormatIdx){
            case 0:
                dateFormat = IsPreferences? "2013/05/28":"yyyy/MM/dd";
                break;
            case 1:
                dateFormat = IsPreferences? "05/28/2013":"MM/dd/yyyy";
                break;
            case 2:
                dateFormat = IsPreferences? "28/05/2013":"dd/MM/yyyy";
                break;
            default :
                dateFormat = IsPreferences? "2013/05/28":"yyyy/MM/dd";
                break;
        }
        return dateFormat;
    }
}
