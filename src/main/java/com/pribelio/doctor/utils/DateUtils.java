/*
 * Converts between millisecond timestamps, Dates and formatted strings, and builds duration text,
 * weekday indexes and clock slots at a fixed step. formatTimestamp passes a timestamp through
 * normalizeDate (format, then parse back) before the final format. parseToMillis wraps parseDate
 * so that a failed parse gives 0 instead of null. getCurrentTime uses the shared static formatter
 * and applies a pattern to it on every call; the other format and parse methods build a new
 * SimpleDateFormat each time.
 */
package com.pribelio.doctor.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
    private static SimpleDateFormat formatter = new SimpleDateFormat();

    public static final String[] WEEK_NAMES = {
            "周日",
            "周一",
            "周二",
            "周三",
            "周四",
            "周五",
            "周六"
    };

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives 0–6, which matches
     * WEEK_NAMES where index 0 is Sunday.
     */
    public static int getWeekdayIndex(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamp));
        int i = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (i < 0) {
            i = 0;
        }
        return i;
    }

    public static long addDays(long now, int days) {
        // The 24L literal makes the arithmetic long; 30 days gives 2,592,000,000, which would
        // overflow an int. Each day adds a fixed 86,400,000 ms.
        long millSecond = 24L * 3600 * days * 1000;
        return now + millSecond;
    }

    public static long toMillis(Date date) {
        return date.getTime();
    }



    /**
     * duration is in seconds and falls into one of three scales: under 30 minutes gives minutes
     * and seconds, under 1440 minutes gives hours and minutes, and anything longer gives days and
     * hours. For example, 125 gives 2分5秒, 3725 (62 minutes) gives 1小时2分, and 90000 (25 hours)
     * gives 1天1小时. Smaller units are dropped, not rounded.
     */
    public static String formatDuration(int duration) {
        String timeString;
        if (duration <= 0) {
            timeString = "0秒";
        }else {
            int minuteDuration = duration / 60;
            if (minuteDuration < 30) {
                int leftSecondDuration = duration % 60;
                if (minuteDuration > 0) {
                    timeString = toDigitString(minuteDuration) + "分" + toDigitString(leftSecondDuration) + "秒";
                } else {
                    timeString = toDigitString(leftSecondDuration) + "秒";
                }

            } else if (minuteDuration < 24 * 60) {
                int hourDuration = minuteDuration / 60;
                int leftMinuteTime = minuteDuration % 60;

                if (hourDuration > 0) {
                    timeString = toDigitString(hourDuration) + "小时" + toDigitString(leftMinuteTime) + "分";
                } else {
                    timeString = toDigitString(leftMinuteTime) + "分";
                }
            }else {
                int hourDuration = minuteDuration / 60;
                int dayDuration = hourDuration / 24;
                int leftHourTime = hourDuration % 24;

                if (dayDuration > 0) {
                    timeString = toDigitString(dayDuration) + "天" + toDigitString(leftHourTime) + "小时";
                } else {
                    timeString = toDigitString(leftHourTime) + "小时";
                }

            }
        }
        return timeString;
    }

    public static String formatTimestampPlusDays(long timestamp, int days,
                                                 String format) {
        long newTimeStamp = addDays(timestamp, days);
        return formatTimestamp(newTimeStamp, format);
    }

    public static String formatTimestamp(long timestamp, String format) {
        // normalizeDate drops every field the pattern does not show, so with yyyy-MM-dd the value
        // formatted here is midnight of that day in the default time zone.
        return formatDate(normalizeDate(timestamp, format), format);
    }

    public static String getCurrentTime(String format) {
        // A null, empty or whitespace-only pattern falls back to yyyy-MM-dd HH:mm. The chosen
        // pattern stays applied on the shared formatter after the call returns.
        if (format != null && !format.trim().equals("")) {
            formatter.applyPattern(format);
        } else {
            formatter.applyPattern("yyyy-MM-dd HH:mm");
        }

        String currentTime = formatter.format(new Date());

        return currentTime;
    }

    public static String formatDate(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    public static Date parseDate(String date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        Date result = null;
        try {
            result = df.parse(date);
        } catch (ParseException e) {
            // On a ParseException the stack trace is printed and null is returned.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Steps from startHour:00 in timeGap-minute increments and keeps only slots whose hour is
     * below endHour. Example with 9, 11 and 45: minutes 0 and 45 give 09:00 and 09:45; 90 carries
     * to 10:30; 75 then carries to 11:15, which is not added, and the loop ends.
     */
    public static List<String> buildTimeSlots(int startHour, int endHour,
                                              int timeGap) {
        ArrayList<String> timeSlot = new ArrayList<>();
        if (endHour <= startHour) {
            return timeSlot;
        }

        int minute = 0;
        while (startHour < endHour) {
            while (minute - 60 >= 0) {
                minute -= 60;
                startHour += 1;
            }
            // When minutes carry over, the hour is increased before adding, so the slot is
            // checked against endHour first.
            if (startHour < endHour) {
                timeSlot.add(zeroPad(startHour) + ":" + zeroPad(minute));
            }
            // Every full 60 minutes is carried into the hour, so slots keep minutes below 60.
            minute = minute + timeGap;
        }
        return timeSlot;
    }

    /**
     * Both branches return plain decimal text with no zero padding, so 5 becomes "5"; zeroPad is
     * the padded form.
     */
    public static String toDigitString(int value) {
        if (value >= 0 && value < 10) {
            return Integer.toString(value);
        }
        return "" + value;
    }

    public static String formatUnixTimestamp(String timestamp, String format) {
        // The input is Unix seconds as text. The literal string "null" is treated the same as
        // empty input.
        if (timestamp == null || timestamp.isEmpty() || timestamp.equals("null")) {
            return "";
        }
        String realFormat = (format != null && !format.isEmpty()) ? format : "yyyy-MM-dd HH:mm:ss";
        // Appending "000" turns seconds into milliseconds as text, so "12" becomes 12000. A
        // non-numeric string makes Long.valueOf throw NumberFormatException.
        return new SimpleDateFormat(realFormat)
                .format(new Date(Long.valueOf(timestamp + "000")));
    }

    public static Date normalizeDate(long timestamp, String format) {
        // Formatting and then parsing with the same pattern cuts the timestamp down to that
        // pattern's precision.
        return parseDate(formatDate(new Date(timestamp), format), format);
    }

    /**
     * Pads 0–9 to two digits (7 becomes 07), leaves 10 and above as they are, and returns null for
     * negative values.
     */
    private static String zeroPad(int i) {
        if (i >= 0) {
            if (i < 10) {
                return "0" + i;
            } else {
                return "" + i;
            }
        }

        return null;
    }

    public static long parseToMillis(String timestamp, String timeFormat) {
        Date date = DateUtils.parseDate(timestamp, timeFormat);
        if (date == null) {
            return 0;
        }
        return DateUtils.toMillis(date);
    }

}
