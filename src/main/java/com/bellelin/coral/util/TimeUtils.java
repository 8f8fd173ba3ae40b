package com.bellelin.coral.util;

import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Durations are in milliseconds. */
public final class TimeUtils {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private TimeUtils() {
    }

    /** {hours (uncapped), minutes, seconds} */
    public static int[] getHourtoSecond(long ms) {
        long s = Math.max(ms, 0) / 1000;
        return new int[]{(int) (s / 3600), (int) (s / 60 % 60), (int) (s % 60)};
    }

    /** {days, hours, minutes, seconds} */
    public static int[] getDaytoSecond(long ms) {
        long s = Math.max(ms, 0) / 1000;
        return new int[]{(int) (s / 86400), (int) (s / 3600 % 24), (int) (s / 60 % 60), (int) (s % 60)};
    }

    public static void timeDisplay(TextView view, int value) {
        view.setText(value < 10 ? "0" + value : String.valueOf(value));
    }

    /** Shows only the tens digit (tens true) or the units digit of value. */
    public static void timeDisplay(TextView view, int value, boolean tens) {
        view.setText(String.valueOf(tens ? value / 10 % 10 : value % 10));
    }

    /** Calendar days from rowAddTime ("yyyy-MM-dd HH:mm:ss") to now; -1 if unparseable. */
    public static int getDaysDifference(String rowAddTime, Date now) {
        if (rowAddTime == null) {
            return -1;
        }
        try {
            Date then = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(rowAddTime);
            return (int) Math.round((startOfDay(now) - startOfDay(then)) / (double) DAY_MS);
        } catch (ParseException e) {
            return -1;
        }
    }

    private static long startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
