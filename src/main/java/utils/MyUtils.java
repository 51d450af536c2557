/*
 * Collects stateless static helpers used across the app: text recoding, clipboard copies, view and
 * map lookups, number shortening, and screen size and unit conversion. It also parses and formats
 * times and durations, steps dates forward, and converts map coordinates to and from strings.
 * MyTimeManager builds its periods from getADayTime, getAYearTime, getDaysTime, getNextMonthDay
 * and getDayOfWeek, and formats its countdowns with getStrFromDuration. The SimpleDateFormat and
 * Calendar helpers follow the device's default time zone and locale.
 */
package utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.mapapi.model.LatLng;
import com.gardelia.trainingrecorder.AppTrainingDb;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class MyUtils {

    public static Context getGlobalContext() {
        // Returns the application instance held by AppTrainingDb, for code that has no Activity
        // context at hand.
        return AppTrainingDb.getInstance();
    }

    // 转码，解决中文乱码
    public static String recodeString(String info){
        if (info == null) {
            return null;
        }
        String newStr = info;
        // Reinterprets the string's ISO-8859-1 bytes as GB2312. Input that ISO-8859-1 cannot
        // encode is returned unchanged.
        try {
            Charset chars = Charset.forName("ISO-8859-1");
            if (chars.newEncoder().canEncode(info)) {
                newStr = new String(info.getBytes("ISO-8859-1"), "GB2312");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            newStr = info;
        }
        return newStr;
    }

    public static boolean copyStrToClipboard(Context context, String str) {
        if (str == null) return false;
        ClipboardManager clipboardManager = (ClipboardManager)context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("文字", str));
        return true;
    }

    public static boolean copyUriToClipboard(Context context, String uri) {
        if (uri == null) return false;
        ClipboardManager clipboard = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newRawUri("图片", Uri.parse(uri));
        clipboard.setPrimaryClip(clip);
        return true;
    }

    public static View getRootView(Activity context)
    {
        // Takes the first child of the window's content frame, which is the layout set by
        // setContentView. Returns null if the frame has no child.
        return ((ViewGroup)context.getWindow().findViewById(android.R.id.content)).getChildAt(0);
    }

    // ArrayMap 数据结构, 根据value值找到key
    // 对于可能根据value找到唯一key的情况，才能调用
    public static <T, M> M getKeyFromValue(ArrayMap<M, T> arrayMap, T value) {
        // Linear scan that returns the first key whose value equals the given one, or null if none
        // matches. Values stored in the map must be non-null, because equals is called on them.
        for (M key : arrayMap.keySet()) {
            if (arrayMap.get(key).equals(value))
                return key;
        }
        return null;
    }

    public static String[] toArray(ArrayList<String> arrayList) {
        if (arrayList == null)
            return null;
        String[] resArr = new String[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i ++)
            resArr[i] = arrayList.get(i);
        return resArr;
    }

    public static String toShortString(Double num) {
        if (num != null)
            return toShortString(num.doubleValue());
        return "0";
    }

    /**
     * Examples: 20000 gives "2万", 25000 gives "2.5万", 3000 gives "3K", 1500 gives "1.50K", 12.0
     * gives "12" and 12.34 gives "12.3". The decimal separator follows the default locale.
     */
    public static String toShortString(double num) {
        if (num >= 10000) {
            if (num % 10000 == 0)
                return String.format("%d", (int)num / 10000) + "万";
            return String.format("%.1f", num / 10000) + "万";
        } else if (num >= 1000) {
            if (num % 1000 == 0)
                return String.format("%d", (int)num / 1000) + "K";
            return String.format("%.2f", num / 1000) + "K";
        } else {
            if (num - (int) num == 0)
                return String.format("%d", (int)num);
            return String.format("%.1f", num);
        }
    }

    public static Integer getMaxInList(ArrayList<Integer> arrayList) {
        // Starting from 0 means an empty list gives 0.
        int max = 0;
        for (Integer num : arrayList) {
            max = Math.max(max, num);
        }
        return max;
    }

    public static int indexOf(String[] strings, String str) {
        // Returns the index of the first exact match. str must be non-null, since equals is called
        // on it. When there is no match, it logs an error and returns -1.
        for (int i = 0; i < strings.length; i ++)
            if (str.equals(strings[i]))
                return i;
        Log.e("indexOf", "wrong input");
        return -1;
    }

    public static int getScreenHeightPx(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getScreenWidthPx(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int px2dp(Context context, int px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds non-negative values to the nearest whole number. For
        // example, 3 px at density 2.0 gives (int)(1.5 + 0.5) = 2 dp.
        return (int)(px / scale + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.5f);
    }

    public static int sp2px(Context context, int sp) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int)(sp * fontScale + 0.5f);
    }

    /*
    解析各种时间
     */
    public static long getDurationMs(String time) {
        // Expects "h:m:s" with three integer fields. For example, "01:30:05" gives (3600 + 1800 +
        // 5) * 1000 = 5,405,000 ms. Fewer fields or non-numeric fields throw.
        String[] durationArr = time.split(":");
        int hour = Integer.parseInt(durationArr[0]);
        int min = Integer.parseInt(durationArr[1]);
        int sec = Integer.parseInt(durationArr[2]);
        return (hour * 3600 + min * 60 + sec) * 1000;
    }

    public static Date getDateTime(String format, String time) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // If parsing fails, the result stays at the epoch, Date(0), rather than null.
        Date date = new Date(0);
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            Log.e("getRootView", "parse date fail");
        }
        return date;
    }

    public static long getDeltaMilliseconds(String format, String time) {
        Date date = getDateTime(format, time);
        return getDeltaMilliseconds(date);
    }

    public static long getDeltaMilliseconds(Date date) {
        // Keeps only the time of day, as milliseconds since local midnight, and drops the date.
        // For example, 14:05:30 gives 50,730,000.
        int hour = date.getHours(); //0~23
        int min = date.getMinutes();
        int sec = date.getSeconds();
        return (hour * 3600 + min * 60 + sec) * 1000;
    }

    public static long getDeltaMilliseconds(long unixTime) {
        return getDeltaMilliseconds(new Date(unixTime));
    }

    // 把unixtime 转成指定格式的字符串
    public static String getTimeStr(String format, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static String getTimeStr(String format, long unixTime) {
        return getTimeStr(format, new Date(unixTime));
    }

    public static String getStrFromDuration(long duration) {
        // Truncates to whole seconds and does not wrap hours at 24. For example, 90,061,000 ms
        // gives "25:01:01".
        long second = duration / 1000;
        return String.format("%02d:%02d:%02d", second / 3600, second % 3600 / 60, second % 3600 % 60);
    }

    public static long getAnHourMs() {
        return 3600*1000;
    }
    public static long getADayTime() {
        return 24 * getAnHourMs();
    }
    public static long getAYearTime() {
        return 365 * getADayTime();
    }
    public static long getDaysTime(int n) {
        // Negative counts give 0, so a negative step never moves a date backwards.
        if (n < 0)
            return 0;
        return n * getADayTime();
    }

    public static Date getNextMonthDay(Date startTime) {
        if (startTime == null) return null;
        Date nextDate = new Date();
        // Days are then added one at a time until the day of month matches. A start on the 31st
        // skips any month without that day, so 31 January goes to 31 March.
        nextDate.setTime(startTime.getTime() + MyUtils.getDaysTime(28)); // 多加28天，防止月份相同
        while (MyUtils.getDayOfMonth(startTime) != MyUtils.getDayOfMonth(nextDate)) {
            nextDate.setTime(nextDate.getTime() + MyUtils.getADayTime());
        }
        return nextDate;
    }
    public static Date getNextWeekDay(Date startTime) {
        if (startTime == null) return null;
        Date nextDate = new Date();
        nextDate.setTime(startTime.getTime() + MyUtils.getDaysTime(7));
        return nextDate;
    }

    // sunday -> 1, sat -> 7
    public static int getDayOfWeek(Date time) {
        assert time != null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        return cal.get(Calendar.DAY_OF_WEEK);
    }
    // 1 -> 31
    public static int getDayOfMonth(Date time) {
        assert time != null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    // startLocation 的string 到 location实例转换
    public static LatLng getLocationFromStr(String locationStr) {
        // Parses "lat,lng". Input that does not split into exactly two parts gives null, and
        // non-numeric parts throw NumberFormatException. Each part goes through Float, so only
        // float precision is kept.
        LatLng latLng = null;
        if (locationStr != null) {
            String location[] = locationStr.split(",");
            if (location.length == 2)
                latLng = new LatLng(Float.valueOf(location[0]), Float.valueOf(location[1]));
        }
        return latLng;
    }

    public static String getStrFromLocation(LatLng latLng) {
        if (latLng == null)
            return null;

        // Writes the same "lat,lng" shape that getLocationFromStr reads back.
        return String.valueOf(latLng.latitude) +  "," + String.valueOf(latLng.longitude);
    }

}
