/*
 * Formats and parses date texts in a fixed pattern and turns a datetime text into a relative label
 * in Chinese, falling back to a plain date for anything two or more days old.
 */
package com.dorlatix.livingtribe.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具：日期时间文本的格式为 yyyy-MM-dd HH:mm:ss，日期为 yyyy-MM-dd
 */
public class TimeUtils {
    private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    public static String currentDate() {
        // A new formatter per call keeps calls independent, since SimpleDateFormat holds mutable
        // state.
        return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date());
    }

    /**
     * 日期时间文本转为毫秒数，无法解析时返回 0
     */
    public static long datetimeToLong(String datetime) {
        try {
            return new SimpleDateFormat(DATETIME_FORMAT, Locale.CHINA).parse(datetime).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String longToDate(long time) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date(time));
    }

    /**
     * 友好的时间显示：刚刚、N分钟前、N小时前、昨天，更早的显示日期
     */
    public static String showTime(String datetime) {
        long time = datetimeToLong(datetime);
        // Whole minutes, truncated: 90 gives "1小时前" and 1500 (25 hours) gives "昨天"; a future time
        // gives a negative count and "刚刚", and an unparsable text gives time 0 and the date of
        // epoch 0.
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 48 * 60) {
            return "昨天";
        }
        return longToDate(time);
    }
}
