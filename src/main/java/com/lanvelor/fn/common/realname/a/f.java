/*
 * Date conversions for the real-name module, each building a fresh SimpleDateFormat with the China
 * locale and the device's default time zone, so no formatter is ever shared between threads.
 */
package com.lanvelor.fn.common.realname.a;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 实名模块时间工具
 */
public class f {

    /** "yyyy-MM-dd HH:mm" -> Date */
    public static Date a(String time) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time);
    }

    /** 毫秒 -> "yyyy-MM-dd" */
    public static String b(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /** 秒级时间戳 -> "yyyy-MM-dd HH:mm:ss" */
    public static String c(long seconds) {
        // Seconds are scaled to milliseconds before formatting, so an input of 90 formats as 90000
        // ms past the epoch.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(seconds * 1000L));
    }
}
