/*
 * Static helpers for blank checks, partial upper-casing, Taiwan ID checksums, and date,
 * second-count and Unix-time text. end_time also writes the shared static is_hour flag. A caller
 * must read that flag right after its own end_time call to learn the unit of the result.
 */
package club.dorletia.app.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串与时间的工具
 */
public class StringUtils {

    /**
     * 最近一次 end_time 的结果以小时为单位 (true) 还是以天为单位 (false)
     */
    public static boolean is_hour = false;

    /**
     * 出发日 ("MMdd" 或 "MM-dd", 取自往后的日期) 所在的年份: 日历上早于今天的日子属于明年
     */
    public static int yearOf(String monthDay) {
        Calendar now = Calendar.getInstance();
        String today = new SimpleDateFormat("MMdd", Locale.US).format(now.getTime());
        // Zero-padded "MMdd" strings sort in calendar order. If today is "1215", "01-05" sorts
        // before it and gets next year, while "1220" stays in this year.
        return now.get(Calendar.YEAR) + (monthDay.replace("-", "").compareTo(today) < 0 ? 1 : 0);
    }

    /**
     * null、"" 或只有空白时为 true
     */
    public static boolean isEmpty(String input) {
        return input == null || input.trim().length() == 0;
    }

    /**
     * 秒数转为 "mm:ss"，例如 75 → "01:15"
     */
    public static String postionToTime1(int seconds) {
        // Minutes are not capped at 59, so 3725 gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * "yyyy-MM-dd" 的星期名 (按系统语言)；空或无法解析时返回 ""
     */
    public static String getWeek(String date) {
        if (isEmpty(date)) {
            return "";
        }
        try {
            // Parsing is lenient, so an out-of-range day such as February 30 rolls over into March
            // instead of returning "".
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return new SimpleDateFormat("EEEE", Locale.getDefault()).format(d);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 由 "yyyy-M-d" 算出周岁；无法解析或年份不大于 0 时返回 0
     */
    public static int getAge(String birthday) {
        try {
            String[] parts = birthday.split("-");
            int year = Integer.parseInt(parts[0].trim());
            int month = Integer.parseInt(parts[1].trim());
            int day = Integer.parseInt(parts[2].trim());
            if (year <= 0) {
                return 0;
            }
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - year;
            int nowMonth = now.get(Calendar.MONTH) + 1;
            // A birthday not yet reached this year takes one year off. Missing parts or
            // non-numbers throw into the catch and give 0, and a birthday in the future also ends
            // at 0.
            if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
                age--;
            }
            return age < 0 ? 0 : age;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 台湾身份证号 (或新式居留证号) 校验：1 个字母 + 9 位数字，第 2 位为 1、2、8 或 9，校验码正确
     */
    public static boolean isTWID(String id) {
        if (id == null) {
            return false;
        }
        String s = id.trim().toUpperCase(Locale.US);
        if (!s.matches("[A-Z][1289][0-9]{8}")) {
            return false;
        }
        // 字母对应的两位数 A=10 … Z=33
        int[] letterCodes = {10, 11, 12, 13, 14, 15, 16, 17, 34, 18, 19, 20, 21,
                22, 35, 23, 24, 25, 26, 27, 28, 29, 32, 30, 31, 33};
        int code = letterCodes[s.charAt(0) - 'A'];
        // The letter's tens digit is weighted 1 and its units digit 9; the next eight digits are
        // weighted 8 down to 1 and the check digit 1. For A123456789: 1 + 0, plus
        // 8+14+18+20+20+18+14+8 = 120, plus 9, gives 130, which is divisible by 10, so the ID is
        // valid.
        int sum = (code / 10) + (code % 10) * 9;
        for (int i = 1; i <= 8; i++) {
            sum += (s.charAt(i) - '0') * (9 - i);
        }
        sum += s.charAt(9) - '0';
        return sum % 10 == 0;
    }

    /**
     * 把 [start, end) 范围内的字符转为大写，其余不变
     */
    public static String toUpperCase(String str, int start, int end) {
        // start must be 0 or more and no greater than end. A start at or past the length returns
        // the string unchanged, and end is clamped to the length.
        if (str == null || start >= str.length()) {
            return str;
        }
        end = Math.min(end, str.length());
        return str.substring(0, start) + str.substring(start, end).toUpperCase(Locale.US) + str.substring(end);
    }

    /**
     * 距到期时间 (Unix 秒) 还剩多少：不足一天时以小时计 (向上取整) 并置 is_hour = true，
     * 否则以整天计并置 is_hour = false。已过期返回 0 (小时)。
     */
    public static long end_time(long endTime) {
        long remain = endTime - System.currentTimeMillis() / 1000;
        if (remain < 24 * 3600) {
            is_hour = true;
            // Adding 3599 before dividing rounds up: 3601 seconds left gives 2, and 1 second gives
            // 1.
            return remain <= 0 ? 0 : (remain + 3599) / 3600;
        }
        is_hour = false;
        // Days are truncated, so 47 hours left gives 1.
        return remain / (24 * 3600);
    }

    /**
     * Unix 秒转为 "yyyy-MM-dd HH:mm"
     */
    public static String formatDateTime(long time) {
        // Seconds are scaled to milliseconds for Date and formatted in the device's default time
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time * 1000));
    }
}
