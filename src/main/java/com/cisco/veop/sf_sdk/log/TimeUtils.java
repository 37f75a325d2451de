package com.cisco.veop.sf_sdk.log;

import java.util.Calendar;

/**
 * Calendar-day arithmetic in the device's time zone. Days are calendar days, so a day across a
 * daylight-saving change is 23 or 25 hours long.
 */
public class TimeUtils {
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    public static long getStartOfDay(long time) {
        return dayStart(time, 0);
    }

    /** Start of the day that lies the given number of days after the day of time. */
    public static long dayStart(long time, int days) {
        Calendar calendar = calendarAt(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    /** The same time of day, the given number of days later (earlier when negative). */
    public static long addDays(long time, int days) {
        Calendar calendar = calendarAt(time);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    /** Calendar days from the day of from to the day of to; negative when to is earlier. */
    public static int getDaysBetween(long from, long to) {
        // Rounding absorbs the hour a daylight-saving change adds to or takes from a day.
        return (int) Math.round((getStartOfDay(to) - getStartOfDay(from)) / (double) DAY_MS);
    }

    public static int getHourOfDay(long time) {
        return calendarAt(time).get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinuteOfHour(long time) {
        return calendarAt(time).get(Calendar.MINUTE);
    }

    private static Calendar calendarAt(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }
}
