/*
 * Converts between epoch milliseconds, formatted date strings and Chinese day, week and month
 * labels, and compares or subtracts timestamps by day or month. Nearly every method builds a new
 * SimpleDateFormat or Calendar per call, most of them pinned to GMT+08, so results do not shift
 * with the device zone except where a formatter is left on the default zone. getCustomDate
 * (format) and getCustomTime (parse) are the hubs most wrappers go through. Parse failures are
 * usually caught inside and turned into -1, null or "", so callers must check for those values.
 * Day-level comparisons first pass timestamps through keepDayOnly, which formats to yyyy-MM-dd and
 * parses back to get midnight GMT+08; the constants are the only shared state.
 */
package com.obdevo.nortavel.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * NIDING_FORMAT is also the pattern of getAccountDate, so every keepDayOnly round trip goes
     * through it.
     */
    public static final String NIDING_FORMAT = "yyyy-MM-dd";
    public static final String LONG_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String PLANE_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String COMMON_FORMAT = "yyyy/MM/dd";
    public static final String SHORT_YEAR_FORMAT = "yy/MM/dd";
    public static final String APPLY_FORMAT = "MM-dd";
    public static final String HOUR_FORMAT = "HH:mm";
    /**
     * The hour is followed by a literal 时, so a rendered value reads as month/day/hour then that
     * character, for example 03/05/14时.
     */
    public static final String DATE_HOUR_FORMAT = "MM/dd/HH时";
    public static final String SHORT_FORMAT = "MM月dd日";
    public static final String SHORT_FORMAT_SIMPLE = "MM/dd";
    public static final String INVOICE_FORMAT = "yyyyMMdd";
    /**
     * ONE_DAY_FORMAT holds the same pattern as HOUR_FORMAT; calculateDay uses it for times on the
     * current day.
     */
    public static final String ONE_DAY_FORMAT = "HH:mm";
    /**
     * Single M and d are not zero-padded, so month three renders as 3月 and day seven as 7日.
     */
    public static final String ACCOUNT_MONTH_FORMAT_LONG = "yyyy年M月";
    public static final String ACCOUNT_MONTH_FORMAT_SHORT = "M月";

    public static final String ACCOUNT_DAY_FORMAT_LONG = "yyyy年M月d日";
    public static final String ACCOUNT_DAY_FORMAT_SHORT = "d日";
    public static final String ACCOUNT_DAY_FORMAT_MIDDLES = "M月d日";

    public static String getLongDate(long mills) {
        return getCustomDate(mills, LONG_FORMAT);
    }

    public static String getCommonDate(long mills) {
        return getCustomDate(mills, COMMON_FORMAT);
    }

    public static String getShortDate(long mills) {
        return getCustomDate(mills, SHORT_YEAR_FORMAT);
    }

    public static String getShortDateInCN(long mills) {
        return getCustomDate(mills, SHORT_FORMAT);
    }

    /**
     * Both ends are rendered in SHORT_FORMAT in GMT+08 and joined with a hyphen, giving text of
     * the form MM月dd日-MM月dd日.
     */
    public static String getRangeMonthDay(long start, long end) {
        return getShortDateInCN(start) + "-" + getShortDateInCN(end);
    }

    /**
     * Reads compact yyyyMMdd text and re-renders it as yyyy-MM-dd; if parsing fails, the -1 from
     * getCustomTime is still formatted like any other instant.
     */
    public static String getInvoiceDate(String date) {
        return getAccountDate(getCustomTime(date, INVOICE_FORMAT));
    }

    public static String getNidingFormat(long mills) {
        return getAccountDate(mills);
    }

    public static long getNidingFormat(String date) {
        return getCustomTime(date, NIDING_FORMAT);
    }

    /**
     * Joins two yyyy/MM/dd dates with a hyphen.
     */
    public static String getRangeDate(long start, long end) {
        return String.format("%s-%s", getCommonDate(start), getCommonDate(end));
    }

    /**
     * The two Date defaults are what gets formatted when parsing fails: now and now plus one day.
     * If only the end fails, the start is parsed but the end keeps its default. If the start
     * fails, neither parse takes effect.
     */
    public static String getRangeTime(String start, String end) {
        SimpleDateFormat sdf = new SimpleDateFormat(LONG_FORMAT, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        SimpleDateFormat output = new SimpleDateFormat(DATE_HOUR_FORMAT, Locale.getDefault());
        output.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        Date startDate = new Date();
        // 86400000 ms is 24 × 60 × 60 × 1000, one day.
        Date endDate = new Date(startDate.getTime() + 86400000L);
        try {
            startDate = sdf.parse(start);
            endDate = sdf.parse(end);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.format(Locale.getDefault(), "%s-%s", output.format(startDate), output.format(endDate));
    }

    /**
     * Turning the T into a space lets ISO-style text such as yyyy-MM-ddTHH:mm:ss match the
     * space-separated pattern. Both formatters use the default zone, so the calendar date read in
     * is the one written out. Returns null when parsing fails. A null argument throws
     * NullPointerException at indexOf, which this method does not catch.
     */
    public static String getRateDateDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if (date.indexOf("T") != -1) {
                date = date.replace("T", " ");
            }
            Date d1 = sdf1.parse(date);
            return sdf.format(d1);
        } catch (ParseException e) {
            e.getMessage();
        }
        return null;
    }

    /**
     * The parsed Date is midnight, so the output always ends in T00:00:00. Both sides use the
     * default zone. Returns null on a parse failure.
     */
    public static String getAccountExchangeDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        try {
            Date d1 = sdf.parse(date);
            SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            output.format(d1);
            return output.format(d1);
        } catch (ParseException e) {
            e.getMessage();
        }
        return null;
    }

    /**
     * Reads the text with the legacy Date(String) constructor, which throws
     * IllegalArgumentException for text it cannot read. Only the output is rendered in GMT+08.
     */
    public static String getExchangeDate(String date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return sdf.format(new Date(date).getTime());
    }


    /**
     * Moves the instant to 23:59:59 of its GMT+08 day but keeps its millisecond field; LONG_FORMAT
     * does not show milliseconds, so they do not appear in the text.
     */
    public static String getLongDateEnd(long mills) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        cal.setTimeInMillis(mills);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        return getCustomDate(cal.getTimeInMillis(), LONG_FORMAT);
    }

    /**
     * Same shift as getLongDateEnd, but returns the millis. The original millisecond field
     * survives, so the result can be up to 999 ms later than getDayEnd, which zeroes it.
     */
    public static long getLongDateEnd2(long mills) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        cal.setTimeInMillis(mills);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        return cal.getTimeInMillis();
    }

    /**
     * Only the date reaches the output, so the result is today's GMT+08 date in yyyy/MM/dd
     * whatever the time fields end up as.
     */
    public static String getCurrentCommonDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return getCustomDate(cal.getTimeInMillis(), COMMON_FORMAT);
    }

    /**
     * This and the next wrappers pass straight to getCustomTime; each returns -1 when the text
     * does not match its pattern.
     */
    public static long getCommonTime(String date) {
        return getCustomTime(date, COMMON_FORMAT);
    }

    public static long getInvoiceTime(String date) {
        return getCustomTime(date, INVOICE_FORMAT);
    }

    /**
     * A bare HH:mm has no date, so it lands on the epoch day in GMT+08. For example, 01:30 becomes
     * 1.5 h − 8 h = −23,400,000 ms.
     */
    public static long getTravelHourTime(String date) {
        return getCustomTime(date, HOUR_FORMAT);
    }

    public static long getLongTime(String date) {
        return getCustomTime(date, LONG_FORMAT);
    }

    /**
     * A zone in the text, matched by the "Z" field, decides the instant; the GMT+08 set inside
     * getCustomTime is only the fallback. The day and month names are read in English.
     */
    public static long getGMTTime(String date) {
        return getCustomTime(date, "EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    }

    public static long getShortTime(String date) {
        return getCustomTime(date, SHORT_YEAR_FORMAT);
    }

    /**
     * Formatting hub: a new formatter per call in the default locale and GMT+08, so no formatter
     * is shared between threads.
     */
    public static String getCustomDate(long mills, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return sdf.format(new Date(mills));
    }

    /**
     * Formats in the default zone, not GMT+08, then reads the text as a number. This only works
     * for all-digit patterns such as INVOICE_FORMAT, which gives an eight-digit value. A pattern
     * with separators throws NumberFormatException, which is not caught.
     */
    public static long getCustomDateLong(long mills, String format) {
        return Long.parseLong(new SimpleDateFormat(format, Locale.getDefault()).format(new Date(mills)));
    }

    public static String getShortFormat(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return sdf.format(date);
    }

    /**
     * Integer division already truncates, so 135 minutes gives hour 2 and min 15, which renders as
     * 约2时15分. A negative input truncates toward zero: −75 gives −1 and −15.
     */
    public static String getHumanTime(int planeTime) {
        int hour = (int) Math.floor(planeTime / 60);
        int min = planeTime % 60;
        return String.format(Locale.getDefault(),"约%d时%d分",hour,min);
    }

    /**
     * Public parse entry point; it uses the default locale, while getGMTTime passes Locale.US.
     */
    public static long getCustomTime(String date, String format) {
        return getCustomTime(date, format, Locale.getDefault());
    }

    /**
     * Catches every Exception, not only ParseException. A null date or an invalid pattern also
     * ends in −1 instead of propagating.
     */
    private static long getCustomTime(String date, String format, Locale locale) {
        try {

            SimpleDateFormat dateFormat = new SimpleDateFormat(format, locale);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            return dateFormat.parse(date).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static String getLongAccountExchangeDate(long time) {
        return getCustomDate(time, "yyyy/MM/dd");
    }

    /**
     * Reformats text from one pattern to another through GMT+08 millis. A source parse failure is
     * formatted as the instant −1.
     */
    public static String getShortDate(String date, String srcFormat, String dstFormat) {
        return getCustomDate(getCustomTime(date, srcFormat), dstFormat);
    }

    /**
     * Both ends are truncated to midnight in GMT+08. That zone has a fixed offset, so the float
     * quotient is a whole number of days, for example 3.0 or −2.0. Rounding below 1 and ceiling at
     * 1 or more therefore both return that exact signed day count.
     */
    public static int getDaysBetween(long start, long end) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        calendar.setTimeInMillis(start);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        calendar2.setTimeInMillis(end);
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.MILLISECOND, 0);
        calendar2.set(Calendar.SECOND, 0);
        float between_days = (calendar2.getTimeInMillis() - calendar.getTimeInMillis()) / (float) (1000 * 3600 * 24);
        if (between_days < 1) {
            return Math.round(between_days);
        } else {
            return (int) Math.ceil(between_days);
        }
    }

    /**
     * Parses both values as yyyy-MM-dd HH:mm:ss and joins their yyyy-MM-dd dates with a tilde. A
     * failed parse contributes the date of instant −1.
     */
    public static String getTravelRangeDate(String start, String end) {
        return String.format("%s~%s", getNidingFormat(DateUtils.getLongTime(start)), getNidingFormat(DateUtils.getLongTime(end)));
    }

    /**
     * The arguments must be decimal millisecond counts. Non-numeric text throws
     * NumberFormatException, which is not caught here.
     */
    public static String getAccountRangeDate(String start, String end) {
        return String.format("%s~%s", getAccountDate(Long.valueOf(start)), getAccountDate(Long.valueOf(end)));
    }

    /**
     * Renders MM-dd至MM-dd in GMT+08.
     */
    public static String getApplyDate(long start, long end) {
        return String.format("%s至%s", getCustomDate(start, APPLY_FORMAT), getCustomDate(end, APPLY_FORMAT));
    }

    public static String getApplyRangeDate(long start, long end) {
        return String.format("%s-%s", getCustomDate(start, COMMON_FORMAT), getCustomDate(end, COMMON_FORMAT));
    }

    /**
     * Keeps only the HH:mm of a yyyy-MM-dd HH:mm:ss value; returns an empty string on a parse
     * failure.
     */
    public static String getTravelHour(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        SimpleDateFormat output = new SimpleDateFormat("HH:mm", Locale.getDefault());
        output.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        try {
            return output.format(sdf.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }


    //传入 yyyy-MM-dd HH:mm，返回 HH:mm
    public static String getPlaneHour(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(PLANE_FORMAT, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        SimpleDateFormat output = new SimpleDateFormat(HOUR_FORMAT, Locale.getDefault());
        output.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        try {
            // Returns an empty string on a parse failure; getLongPlane depends on that.
            return output.format(sdf.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Gives midnight GMT+08 of the given instant's day, the same as keepDayOnly.
     */
    public static long getYearMonthDay(long millSecond) {
        return getAccountTime(getAccountDate(millSecond));
    }

    /**
     * 获取一个年月 yyyy年MM月
     */
    public static String getYearMonth(long millSecond) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return simpleDateFormat.format(new Date(millSecond));
    }

    /**
     * Uses the default zone for both parsing and output and returns the date part as yyyy-MM-dd,
     * or null if the text does not parse.
     */
    public static String getAccountDATA(String dateTime) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat new_sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(dateTime);
            date = sdf.parse(sdf.format(date));
            return new_sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts yyyy-MM-dd HH:mm:ss text to yyyy/MM/dd through GMT+08 millis.
     */
    public static String getTravelDate(String dateTime) {
        return getCommonDate(getTravelTime(dateTime));
    }

    public static String getTravelDate(long mills) {
        return getCustomDate(mills, LONG_FORMAT);
    }

    public static long getTravelTime(String dateTime) {
        return DateUtils.getLongTime(dateTime);
    }

    /**
     * Converts yyyy-MM-dd HH:mm:ss text to its yyyy-MM-dd date.
     */
    public static String getNiDingDate(String dateTime) {
        return getCustomDate(getTravelTime(dateTime), "yyyy-MM-dd");
    }

    /**
     * Both today and the target are reduced to GMT+08 midnights through a yyyy/MM/dd round trip,
     * so the long division yields an exact signed day count. An offset of 0, 1 or 2 gives today,
     * tomorrow or the day after tomorrow. Any other offset, including past days, falls through to
     * getWeek's weekday name; for example, three days ahead shows the weekday.
     */
    public static String getDateToChinese(long mills) {
        String date = null;

        String commonDate = getCommonDate(System.currentTimeMillis());
        long commonTime = getCommonTime(commonDate);

        int temp = (int) Math.ceil((getCommonTime(getCommonDate(mills)) - commonTime) / (24 * 60 * 60 * 1000));
        if (temp == 0) date = "今天";
        else if (1 == temp) date = "明天";
        else if (2 == temp) date = "后天";
        else date = getWeek(mills);
        return date;
    }

    /**
     * Same day-offset logic as getDateToChinese, but the fallback uses getWeek2's shorter 周
     * weekday names.
     */
    public static String getDateToChinese2(long mills) {
        String date = null;

        String commonDate = getCommonDate(System.currentTimeMillis());
        long commonTime = getCommonTime(commonDate);

        int temp = (int) Math.ceil((getCommonTime(getCommonDate(mills)) - commonTime) / (24 * 60 * 60 * 1000));
        if (temp == 0) date = "今天";
        else if (1 == temp) date = "明天";
        else if (2 == temp) date = "后天";
        else date = getWeek2(mills);
        return date;
    }

    /**
     * Calendar numbers Sunday as 1 through Saturday as 7, so the null return applies only to
     * values outside 1 to 7.
     */
    public static String getWeek(long mills) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        calendar.setTimeInMillis(mills);

        int num = calendar.get(Calendar.DAY_OF_WEEK);
        if (num == 1) return "星期日";
        else if (num == 2) return "星期一";
        else if (num == 3) return "星期二";
        else if (num == 4) return "星期三";
        else if (num == 5) return "星期四";
        else if (num == 6) return "星期五";
        else if (num == 7) return "星期六";
        return null;
    }

    /**
     * Same mapping as getWeek, using 周 forms instead of 星期.
     */
    public static String getWeek2(long mills) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        calendar.setTimeInMillis(mills);

        int num = calendar.get(Calendar.DAY_OF_WEEK);
        if (num == 1) return "周日";
        else if (num == 2) return "周一";
        else if (num == 3) return "周二";
        else if (num == 4) return "周三";
        else if (num == 5) return "周四";
        else if (num == 6) return "周五";
        else if (num == 7) return "周六";
        return null;
    }

    /**
     * 只保留到天
     */
    public static long keepDayOnly(long originDate) {
        String format = getAccountDate(originDate);
        return getAccountTime(format);
    }

    /**
     * Both bounds are inclusive.
     */
    public static boolean inRange(long start, long end, long target) {
        return start <= target && target <= end;
    }

    /**
     * 是否在两个日期范围内 保留到天进行比较
     */
    public static boolean inRange(long start, long end, long target1, long target2) {

        start = keepDayOnly(start);
        end = keepDayOnly(end);
        target1 = keepDayOnly(target1);
        target2 = keepDayOnly(target2);

        return inRange(start, end, target1) && inRange(start, end, target2);
    }

    /**
     * Closed-interval overlap after truncating to days. Ranges that only share a boundary day
     * count as covering each other; for example, days 1–3 and 3–5 give true.
     */
    public static boolean cover(long start1, long end1, long start2, long end2) {

        start1 = keepDayOnly(start1);
        end1 = keepDayOnly(end1);
        start2 = keepDayOnly(start2);
        end2 = keepDayOnly(end2);
        return (start1 <= end2 && start2 <= end1);
    }

    /**
     * 按天比较，第一个范围的开始早于第二个范围的开始，或结束晚于第二个范围的结束
     */
    public static boolean coverApproval(long start1, long end1, long start2, long end2) {
        start1 = keepDayOnly(start1);
        end1 = keepDayOnly(end1);
        start2 = keepDayOnly(start2);
        end2 = keepDayOnly(end2);
        // Strict comparisons, so equal start days and equal end days do not count.
        return (start1 < start2 || end1 > end2);
    }

    /**
     * Compares year, month and day in GMT+08. For example, 23:30 and 00:30 the next morning are
     * one hour apart but give false.
     */
    public static boolean sameDay(long start, long end) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        calendar.setTimeInMillis(start);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        calendar2.setTimeInMillis(end);

        return calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
                calendar.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Today's midnight minus the target's midnight, in whole days. A difference of 0 shows HH:mm
     * and 1 shows 昨天. Everything else, including future days with negative counts, shows MM-dd.
     */
    public static String calculateDay(long mills) {
        int days = (int) Math.ceil((keepDayOnly(System.currentTimeMillis()) - keepDayOnly(mills)) / (24 * 60 * 60 * 1000));
        String date;
        switch (days) {
            case 0:
                date = getCustomDate(mills, ONE_DAY_FORMAT);
                break;
            case 1:
                date = "昨天";
                break;
            default:
                date = getCustomDate(mills, APPLY_FORMAT);
                break;
        }
        return date;
    }

    /**
     * First day of the month at 00:00:00.000 in GMT+08.
     */
    public static long getCurrentMonthStartDay(long mills) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        calendar.setTimeInMillis(mills);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * getActualMaximum gives the real month length, from 28 to 31. The time is set to 23:59:59
     * with milliseconds zeroed.
     */
    public static long getCurrentMonthEndDay(long mills) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        calendar.setTimeInMillis(mills);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Both bounds come from startTime's month, so the end must be exactly 23:59:59.000 on that
     * month's last day. A value of 23:59:59.999 or a later month returns false.
     */
    public static boolean isFullMonth(long startTime,long endTime) {
        long start = getCurrentMonthStartDay(startTime);
        long end = getCurrentMonthEndDay(startTime);
        return startTime == start && end == endTime;
    }

    /**
     * 按天比较两个时间
     * @return start 早于 end 返回 1，同一天返回 0，否则返回 -1
     */
    public static int before(long start, long end) {
        start = keepDayOnly(start);
        end = keepDayOnly(end);
        int temp = 0;
        if (start < end) {
            temp = 1;
        } else if (start == end) {
            temp = 0;
        } else {
            temp = -1;
        }
        return temp;
    }

    /**
     * Counts month boundaries and ignores the day. For example, December to the next January is 0
     * − 11 + 12 = 1. The result is absolute, so the order of the arguments does not matter.
     */
    public static int betweenMonths(long start, long end) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        calendar.setTimeInMillis(start);

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        calendar1.setTimeInMillis(end);
        int months;

        months = calendar1.get(Calendar.MONTH) - calendar.get(Calendar.MONTH) + (calendar1.get(Calendar.YEAR) - calendar.get(Calendar.YEAR)) * 12;

        return Math.abs(months);
    }


    /**
     * Parses in the default zone, but the day difference uses GMT+08 midnights. A difference of 0
     * gives HH:mm in GMT+08 and 1 gives 昨天. Any other value gives MM/dd in the default zone. Any
     * exception, including a null argument, returns an empty string.
     */
    public static String getDateMonthsDay(String dateTime) {

        long date = keepDayOnly(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd");
        try {
            Date d1 = sdf.parse(dateTime);
            long temp = d1.getTime();
            int days = (int) Math.ceil((date - keepDayOnly(temp)) / (24 * 60 * 60 * 1000));
            String dateTemp;
            switch (days) {
                case 0:
                    dateTemp = getCustomDate(temp, "HH:mm");
                    break;
                case 1:
                    dateTemp = "昨天";
                    break;
                default:
                    dateTemp = sdf1.format(temp);
            }
            return dateTemp;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Inclusive day count. The same day gives 1, and an end before the start also gives 1 because
     * getDurationDay clamps to 0.
     */
    public static int getCalendarDay(long start, long end) {
        return getDurationDay(start, end) + 1;
    }

    /**
     * 间隔几天，无论怎么不合理都直接为这几天
     */
    public static int getDurationDay(long start, long end) {
        // Whole calendar days between GMT+08 midnights. For example, 23:00 on one day to 01:00 the
        // next gives 1 even though only two hours pass. A negative span is clamped to 0.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        calendar.setTimeInMillis(start);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        calendar2.setTimeInMillis(end);
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.MILLISECOND, 0);
        calendar2.set(Calendar.SECOND, 0);
        int res = (int) ((calendar2.getTimeInMillis() - calendar.getTimeInMillis()) / ((long) (1000 * 3600 * 24)));
        return res < 0 ? 0 : res;
    }

    /**
     * Inverse of getAccountTime; renders the yyyy-MM-dd date in GMT+08.
     */
    public static String getAccountDate(long mills) {
        SimpleDateFormat sdf = new SimpleDateFormat(NIDING_FORMAT, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return sdf.format(new Date(mills));
    }

    /**
     * Seven comma-separated yyyy-MM-dd dates, starting with the given day and stepping back one
     * day each time. 86,400,000 fits in an int. GMT+08 has no daylight shifts, so each step moves
     * exactly one calendar day.
     */
    public static String getAccountDateArray(long mills) {
        String dayString = "";
        for (int i = 0; i < 7; i++) {
            if (i != 0) {
                dayString = dayString + ",";
            }
            String day = DateUtils.getAccountDate(mills);
            dayString = dayString + day;
            mills = mills - 24 * 60 * 60 * 1000;
        }
        return dayString;
    }

    public static String formatCommonHour(long mills) {
        SimpleDateFormat sdf = new SimpleDateFormat(HOUR_FORMAT, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return sdf.format(new Date(mills));
    }

    /**
     * Converts yyyy-MM-dd HH:mm:ss text to yyyy/MM/dd; returns an empty string on failure.
     */
    public static String formatFullDate(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat(LONG_FORMAT, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        try {
            return getCommonDate(sdf.parse(str).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String formatTravelHourTime(long mills) {
        return getCustomDate(mills, HOUR_FORMAT);
    }

    /**
     * E is a weekday name in the default locale, so getAccountShowTime can read this text back
     * only under the same locale.
     */
    public static String getAccountShowDate(long mills) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd E", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return sdf.format(new Date(mills));
    }

    /**
     * Returns −1 when the text, including its weekday name, does not match.
     */
    public static long getAccountShowTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd E", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        try {
            return sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Parses yyyy-MM-dd as midnight GMT+08 and returns −1 on failure; keepDayOnly relies on this
     * method.
     */
    public static long getAccountTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        try {
            return sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Mutates and returns the Calendar passed in. The zone is switched before the fields are set,
     * so the zeroed fields are GMT+08 ones.
     */
    public static Calendar setDayStart(Calendar c) {
        c.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Sets 23:59:00.000 with seconds zeroed, unlike getDayEnd, which uses 23:59:59.
     */
    public static Calendar setDayEnd(Calendar c) {
        c.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public static long getDayEnd(long time) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * The long factor keeps the product in long arithmetic. For example, an amount of 30 gives
     * 2,592,000,000 ms, above the int maximum of 2,147,483,647. A negative amount moves forward.
     */
    public static String getDateReduce(long time, String formatter, int amount) {
        return getCustomDate(DateUtils.getDayStart(time) - amount * ((long) 1000 * 3600 * 24), formatter);
    }

    public static long getDayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String getSimpleDate(long mills) {
        return getCustomDate(mills, SHORT_FORMAT_SIMPLE);
    }

    /**
     * isShort picks the bare month, such as 3月; otherwise year and month are shown.
     */
    public static String getAccountMonthDate(long mills, boolean isShort) {
        return getCustomDate(mills, isShort ? ACCOUNT_MONTH_FORMAT_SHORT : ACCOUNT_MONTH_FORMAT_LONG);
    }

    public static String getAccountDayDate(long mills) {
        return getAccountDayDate(mills, false, false);
    }

    /**
     * If neither flag is set, the full year-month-day form is used. containMonth alone gives M月d日.
     * isShort, with either containMonth value, gives only d日.
     */
    public static String getAccountDayDate(long mills, boolean isShort, boolean containMonth) {
        return getCustomDate(mills,
                isShort || containMonth ? (containMonth && !isShort ? ACCOUNT_DAY_FORMAT_MIDDLES : ACCOUNT_DAY_FORMAT_SHORT) : ACCOUNT_DAY_FORMAT_LONG
        );
    }

    /**
     * Expects decimal millis; non-numeric text throws NumberFormatException, which is not caught.
     */
    public static String getSubsidyCommittedDate(String mills) {
        return getCustomDate(Long.parseLong(mills), COMMON_FORMAT);
    }

    /**
     * Extracts HH:mm through getPlaneHour and parses it on the epoch day. If getPlaneHour returned
     * an empty string, the parse fails and −1 is returned.
     */
    public static long getLongPlane(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(HOUR_FORMAT, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        try {
            return sdf.parse(getPlaneHour(dateTime)).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Subtracts createDate's GMT+08 fields from billDate's, then borrows from the next larger unit
     * wherever a field is negative. For example, a create time of 10:00:30 and a bill time of
     * 09:59:10 the next day give {0, 0, 0, 23, 58, 40}. The array order is year, month, day, hour,
     * minute, second.
     */
    public static int[] getTimeIntervalArray(long billDate, long createDate) {
        Calendar billCalendar = Calendar.getInstance();
        billCalendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        billCalendar.setTimeInMillis(billDate);

        Calendar createCalendar = Calendar.getInstance();
        createCalendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        createCalendar.setTimeInMillis(createDate);

        // 年
        int year = billCalendar.get(Calendar.YEAR) - createCalendar.get(Calendar.YEAR);
        // 月
        int month = billCalendar.get(Calendar.MONTH) - createCalendar.get(Calendar.MONTH);
        // 日
        int day = billCalendar.get(Calendar.DATE) - createCalendar.get(Calendar.DATE);
        // 小时
        int hour = billCalendar.get(Calendar.HOUR_OF_DAY) - createCalendar.get(Calendar.HOUR_OF_DAY);
        // 分钟
        int minute = billCalendar.get(Calendar.MINUTE) - createCalendar.get(Calendar.MINUTE);
        // 秒
        int second = billCalendar.get(Calendar.SECOND) - createCalendar.get(Calendar.SECOND);

        // 如果 second 为负数, 则减 1 分钟
        if (second < 0) {
            second += 60;
            minute--;
        }
        // 如果 minute 为负数, 则减 1 小时
        if (minute < 0) {
            minute += 60;
            hour--;
        }
        // 如果 hour 为负数, 则减 1 天
        boolean isLastDayMonthBigger = false;
        if (hour < 0) {
            hour += 24;
            day--;
            // Records that the day was reduced by an hour borrow; that case always takes a month
            // borrow below.
            isLastDayMonthBigger = true;
        }
        // 如果 day 为负数, 则减 1 月
        if (day < 0) {
            // 取出与此billCalendar相差一的那个月
            Calendar newCalendar = (Calendar) billCalendar.clone();
            // Cloning leaves billCalendar untouched while the previous month's length is read.
            newCalendar.add(Calendar.MONTH, -1);
            // 加上上个月的最大天数
            day += newCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // 月末的特殊情况不减月份，天数归零
            if (isLastDayMonthBigger == true || billCalendar.get(Calendar.DATE) != billCalendar.getActualMaximum(Calendar.DATE) || day < billCalendar.getActualMaximum(Calendar.DATE)) {
                // 减1月
                month--;
            } else {
                // Reached only with no hour borrow, a bill on its month's last day, and a borrowed
                // day count at least that month's length. For example, the 31st of a 31-day month
                // to the 30th of the next 30-day month at the same time gives day −1 + 31 = 30.
                // That becomes a whole month with day 0, and the month is not decremented.
                day = 0;
            }
        }
        // 如果 month 为负数, 则减 1 年
        if (month < 0) {
            month += 12;
            year--;
        }
        // 储存最终的时间间隔
        return new int[]{year, month, day, hour, minute, second};
    }
}
