/*
 * Provides two time-window checks: isBetween tests a date against two dates, and isInTimeRange
 * tests the current clock time against a daily hour-and-minute window that may wrap past midnight.
 */
package app;

import android.text.format.Time;

import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    //判断传入的时间date是否在开始时间startDate、和结束时间endDate所形成的时间段内
    public static boolean isBetween(Date date, Date startDate, Date endDate) {
        if (date == null || startDate == null || endDate == null) {
            return false;
        }
        // Equality with either bound counts as inside; otherwise both comparisons are strict, so a
        // start later than the end yields false.
        if (date.getTime() == startDate.getTime() || date.getTime() == endDate.getTime()) {
            return true;
        }

        Calendar currentTime = Calendar.getInstance();//当前日期
        currentTime.setTime(date);
        Calendar startTime = Calendar.getInstance();//开始日期
        startTime.setTime(startDate);
        Calendar endTime = Calendar.getInstance();//结束日期
        endTime.setTime(endDate);

        if (currentTime.after(startTime) && currentTime.before(endTime)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isInTimeRange(int beginHour, int beginMinute, int endHour, int endMinute) {
        long now = System.currentTimeMillis();
        Time nowTime = new Time();
        nowTime.set(now);

        // beginTime
        Time beginTime = new Time();
        // Copying now keeps today's date and the current seconds; only hour and minute are
        // replaced.
        beginTime.set(now);
        beginTime.hour = beginHour;
        beginTime.minute = beginMinute;

        // endTime
        Time endTime = new Time();
        endTime.set(now);
        endTime.hour = endHour;
        endTime.minute = endMinute;

        // A begin that is not before end, equal bounds included, is treated as a window crossing
        // midnight.
        if (beginTime.before(endTime)) {
            if (nowTime.before(beginTime) || nowTime.after(endTime)) {
                return false;
            } else {
                return true;
            }
        } else {//endTime < beginTime, 要檢查前一天與現在時間區重疊的部分, 或現在與後一天區重疊的部分
            Time lastDayLastest = new Time();        //前一天的開始時間
            // Shifting begin back one day lets a time after midnight match; for example, with
            // 22:00–02:00 at 01:00 the time lies between yesterday 22:00 and today 02:00, so the
            // result is true.
            lastDayLastest.set(beginTime.toMillis(true) - 86400 * 1000);

            if (nowTime.before(lastDayLastest) || nowTime.after(endTime)) {
                Time nextDayEarliest = new Time();  //當天的開始時間
                // This is today's begin again; for example 23:00 is not before 22:00, so true,
                // while 12:00 is before it, so false.
                nextDayEarliest.set(lastDayLastest.toMillis(true) + 86400 * 1000);
                if (nowTime.before(nextDayEarliest))
                    return false;
                else
                    return true;
            } else {
                return true;
            }
        }
    }
}
