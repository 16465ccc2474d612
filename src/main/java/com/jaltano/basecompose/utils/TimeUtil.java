/*
 * Gives the current time as Unix seconds or milliseconds and as formatted strings in the GMT+8
 * zone, and checks whether a date is today. Each formatter builds a new android.text.format.Time,
 * sets it to now and formats it with a strftime-style pattern. The patterns differ only in how
 * many fields they keep. The string form of isToday parses yyyy-MM-dd text through getDateFormat,
 * while the int form compares against a Calendar in the default time zone. No state is kept
 * between calls.
 */
package com.jaltano.basecompose.utils;

import android.annotation.SuppressLint;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/***
 * 时间工具类
 *
 */
@SuppressLint("NewApi")
public class TimeUtil {

    /***
     * 获取时间戳
     * @return
     */
    public static long unixTime() {
        try {
            // Integer division drops the milliseconds, so 1500000000999 ms gives 1500000000.
            return System.currentTimeMillis() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This fixed fallback is returned only if the lines above throw.
        return 19970701;
    }

    /***
     * 获取时间戳，并转成字符串
     * @return
     */
    public static String unixTimeString() {
        try {
            return String.valueOf(System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "19970701";
    }

    /***
     * 获取详细的时间戳
     * @return
     */
    public static String unixDetailsTimeString(){
        try {
            return String.valueOf(System.currentTimeMillis());
        } catch (Exception e){
            e.printStackTrace();
        }
        return "19970701000";
    }

    /***
     * 获取当前时间年月日时分秒
     * @return 2017-04-23-23-59-59
     */
    public static String now() {
        // The "GMT+8" zone id fixes the offset whatever the device zone is, so 16:00 UTC formats
        // as hour 00 of the next day.
        Time t = new Time("GMT+8");
        t.setToNow();
        return t.format("%Y-%m-%d-%H-%M-%S");
    }

    /***
     * 获取当前时间(年月日时分秒)
     * @return 2017-04-23 23:59:59
     */
    public static String nowYYDDMM(){
        Time t = new Time("GMT+8");
        t.setToNow();
        return t.format("%Y-%m-%d %H:%M:%S");
    }

    /***
     * 获取当前时间年月日时分
     * @return 2017-04-05-11-30
     */
    public static String nowMinute() {
        Time t = new Time("GMT+8");
        t.setToNow();
        return t.format("%Y-%m-%d-%H-%M");
    }

    /***
     * 获取当前时间年月日时
     * @return
     */
    public static String nowHour() {
        Time t = new Time("GMT+8");
        t.setToNow();
        return t.format("%Y-%m-%d-%H");
    }

    /***
     * 获取当前时间年月日
     * @return
     */
    public static String nowDay() {
        Time t = new Time("GMT+8");
        t.setToNow();
        return t.format("%Y-%m-%d");
    }

    /***
     * 判断为今天
     * @param date yyyy-MM-dd
     * @return
     */
    public static boolean isToday(String date) {
        try {

            Calendar now = Calendar.getInstance();
            now.setTime(new Date(System.currentTimeMillis()));
            Calendar last = Calendar.getInstance();
            // Text that is not in yyyy-MM-dd form makes parse throw. The catch below turns that
            // into a false result.
            last.setTime(getDateFormat().parse(date));

            if (last.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
                return false;
            } else {
                // The years already match, so a day-of-year difference of zero means the same
                // calendar day.
                int days = last.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
                if (days == 0) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /***
     * 判断是否为今天
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static boolean isToday(int year, int month, int day) {
        Calendar nowCal = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so one is added and callers pass months 1 to 12.
        if (year == nowCal.get(Calendar.YEAR) && month == nowCal.get(Calendar.MONTH)+1 && day == nowCal.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }
        return false;
    }

    /**
     * 初始化日期格式
     * @return
     */
    private static SimpleDateFormat getDateFormat() {
        // The ThreadLocal is created inside each call, so df.get() is null here and every call
        // builds and returns its own formatter with the yyyy-MM-dd pattern in the CHINA locale.
        ThreadLocal<SimpleDateFormat> df = new ThreadLocal<SimpleDateFormat>();
        if (df.get() == null) {
            df.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return df.get();
    }

}
