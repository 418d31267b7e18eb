/*
 * All reading of service times goes through parse, which returns null for a null or unreadable
 * text. The two display methods turn that null into "". The other two methods produce times
 * instead of reading them.
 */
package com.midero.imessageutility.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the message service writes them ("yyyy/MM/dd HH:mm:ss") and as the chat lists show
 * them.
 */
public class ImCalendarUtil {

    private static final String SERVICE_DATE_TIME = "yyyy/MM/dd HH:mm:ss";
    private static final String LOCAL_DATE = "yyyy/MM/dd";

    /**
     * The current UTC time as 14 digits, yyyyMMddHHmmss, as the request header carries it.
     */
    public static String getUTCSysdate() {
        // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe. The UTC zone makes the value independent of the device's own zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Today's date in the form a message time starts with.
     */
    public static String getLocalDate() {
        // Uses the device's default time zone, unlike getUTCSysdate.
        return new SimpleDateFormat(LOCAL_DATE, Locale.US).format(new Date());
    }

    /**
     * The hour and minute of a message time, or "" when it cannot be read.
     */
    public static String getFormatHHMM(String dateTime) {
        Date date = parse(dateTime);
        return (date == null) ? "" : new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

    /**
     * The month, day and weekday of a message time, or "" when it cannot be read.
     */
    public static String getFormatDateWeek(String dateTime) {
        Date date = parse(dateTime);
        // EEE gives the short weekday name of the Taiwan locale, while month and day stay digits
        // as the pattern sets them.
        return (date == null) ? "" : new SimpleDateFormat("MM/dd (EEE)", Locale.TAIWAN).format(date);
    }

    private static Date parse(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        try {
            // trim drops surrounding spaces. parse reads from the start and ignores any text after
            // the seconds, so only a missing or malformed leading date-time fails.
            return new SimpleDateFormat(SERVICE_DATE_TIME, Locale.US).parse(dateTime.trim());
        } catch (ParseException e) {
            ImLogUtil.log(e.getMessage());
            return null;
        }
    }
}
