/*
 * Parses and formats the app's time strings and derives new times from them: an offset from a
 * given time, an expiry measured from now, relative "ago" labels, and age from a birthday. Every
 * method goes through the private parse, so each accepts full timestamps, timestamps without
 * seconds, and plain dates. A new SimpleDateFormat is built for every call, since that class is
 * not thread-safe.
 */
package cn.com.fenrabex.jiuyuan.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具, 时间字符串为 yyyy-MM-dd HH:mm:ss (也可以没有秒)
 */
public class TimeUtils {

    private static final String FULL = "yyyy-MM-dd HH:mm:ss";

    /**
     * Returns null for null or empty input, or when none of the patterns fits.
     */
    private static Date parse(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        // Longest pattern first. parse(String) ignores trailing text, so trying a shorter pattern
        // first would quietly drop the seconds.
        String[] patterns = {FULL, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
            } catch (ParseException e) {
            }
        }
        return null;
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String getNowTime(String pattern) {
        return format(new Date(), pattern);
    }

    /**
     * time 加上 amount 个 field (Calendar 字段, 1 = 年), 返回 yyyy-MM-dd HH:mm:ss
     */
    public static String getNextDay(String time, int field, int amount) {
        // An unparsable time falls back to the current time as the base.
        Date date = parse(time);
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        // field is a Calendar constant; adding one MONTH to the 31st clamps to the last day of the
        // next month.
        calendar.add(field, amount);
        return format(calendar.getTime(), FULL);
    }

    /**
     * 到期时间: 1 一周后, 2 一个月后, 3 两个月后
     */
    public static String getSystemDayNext(int timeType) {
        Calendar calendar = Calendar.getInstance();
        if (timeType == 1) {
            calendar.add(Calendar.WEEK_OF_YEAR, 1);
        } else if (timeType == 2) {
            calendar.add(Calendar.MONTH, 1);
        } else {
            // Any type other than 1 or 2 means two months.
            calendar.add(Calendar.MONTH, 2);
        }
        return format(calendar.getTime(), FULL);
    }

    /**
     * 按格式显示时间, 不能解析时原样返回
     */
    public static String stringForm(String time, String pattern) {
        Date date = parse(time);
        if (date == null) {
            // A null time gives "", and an unparsable one is returned unchanged.
            return time == null ? "" : time;
        }
        return format(date, pattern);
    }

    /**
     * Identical to stringForm.
     */
    public static String stringTypeForm(String time, String pattern) {
        return stringForm(time, pattern);
    }

    /**
     * 发布时间: 刚刚 / x分钟前 / x小时前 / x天前 / 日期
     */
    public static String getTimeByDate(String time) {
        Date date = parse(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        // Age in whole seconds; for example, 5400 falls in the hour band and shows 5400/3600 = 1
        // hour.
        long diff = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (diff < 0) {
            // A time in the future shows its date instead of a relative label.
            return format(date, "yyyy-MM-dd");
        } else if (diff < 60) {
            return "刚刚";
        } else if (diff < 60 * 60) {
            return diff / 60 + "分钟前";
        } else if (diff < 24 * 60 * 60) {
            return diff / (60 * 60) + "小时前";
        } else if (diff < 30L * 24 * 60 * 60) {
            return diff / (24 * 60 * 60) + "天前";
        }
        // Times 30 days or older show the date.
        return format(date, "yyyy-MM-dd");
    }

    /**
     * 由生日 (yyyy-MM-dd) 计算年龄, 不能解析时为 0
     */
    public static int getCurrentAgeByBirthdate(String birthdate) {
        Date date = parse(birthdate);
        if (date == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(date);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int birthMonth = birth.get(Calendar.MONTH);
        // The year difference is reduced by one when this year's birthday has not come yet, e.g.
        // birthday June 10 checked on June 9.
        if (nowMonth < birthMonth
                || (nowMonth == birthMonth && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        // A birthdate in the future gives 0 instead of a negative age.
        return age < 0 ? 0 : age;
    }
}
