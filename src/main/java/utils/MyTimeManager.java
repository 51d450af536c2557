/*
 * Works out when a repeating timed activity next starts and drives the on-screen countdowns for
 * it. A manager built from a Context maps localized repeat labels and weekday names to codes, and
 * getRepeat turns a stored label into a code. The weekday map is static and filled by the
 * constructor, so a manager must exist before a weekly holder is stepped. getNextStartDate moves
 * one period ahead and getMissedDate repeats it to catch up. startTimeCounter writes status labels
 * and, while the activity runs, starts a one-second CountDownTimer that removeTimeCounters later
 * cancels.
 */
package utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.widget.TextView;

import com.gardelia.trainingrecorder.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

// 管理比赛或者活动的时间的工具。
public class MyTimeManager {
    /**
     * Codes stored in TimeHolder.Repeat. REPEAT_OTHER has no branch in getNextStartDate, so once
     * such a holder has ended it gets a Date holding the current time.
     */
    private static final int REPEAT_DAY = 0;
    private static final int REPEAT_WEEK = 1;
    private static final int REPEAT_MONTH = 2;
    private static final int REPEAT_YEAR = 3;
    private static final int REPEAT_OTHER = 4;

    /**
     * Every constructed manager overwrites this map with names from its own Context. The static
     * getNextStartDate reads it to order listed weekday names by Calendar value, Sunday 1 through
     * Saturday 7.
     */
    private static ArrayMap<String, Integer> mWeekDayMap = null;

    private Context mContext = null;    // 存储资源

    /**
     * Keys are localized repeat labels. A label not put here makes getRepeat return null.
     */
    private ArrayMap<String, Integer> mMyRepeat = null;

    /**
     * One activity: its start instant, its length, its repeat rule and the TextViews that
     * startTimeCounter writes to. getMissedDate changes StartTime in place.
     */
    public static class TimeHolder {
        public long StartTime;         //UTC时间，毫秒
        public long Duration;               //初始长度时间，毫秒
        public int Repeat;                 // 以什么为周期重复。
        public ArrayList<String> RepeatDetail;              // Repeat细节，Repeat == 1，存星期几
        /**
         * FrontCounterTxt and EndCounterTxt are skipped when null. CounterTxt is written without a
         * null check whenever the activity has not started or is running.
         */
        public TextView FrontCounterTxt = null;
        public TextView CounterTxt = null;      // 具体计数器
        public TextView EndCounterTxt = null;

    }
    /**
     * Each manager keeps its own timers, so removeTimeCounters cancels every timer it started.
     */
    private ArrayList<CountDownTimer> mCountDownTimers = null;

    public MyTimeManager(Context context) {
        mContext = context;
        mMyRepeat = new ArrayMap<>();
        mMyRepeat.put(mContext.getString(R.string.repeat_week), REPEAT_WEEK);
        mMyRepeat.put(mContext.getString(R.string.repeat_day), REPEAT_DAY);
        mMyRepeat.put(mContext.getString(R.string.repeat_month), REPEAT_MONTH);
        mMyRepeat.put(mContext.getString(R.string.repeat_year), REPEAT_YEAR);

        mWeekDayMap = new ArrayMap<>();
        mWeekDayMap.put(mContext.getResources().getString(R.string.sunday), Calendar.SUNDAY);
        mWeekDayMap.put(mContext.getResources().getString(R.string.monday), Calendar.MONDAY);
        mWeekDayMap.put(mContext.getResources().getString(R.string.tuesday), Calendar.TUESDAY);
        mWeekDayMap.put(mContext.getResources().getString(R.string.wednesday), Calendar.WEDNESDAY);
        mWeekDayMap.put(mContext.getResources().getString(R.string.thursday), Calendar.THURSDAY);
        mWeekDayMap.put(mContext.getResources().getString(R.string.friday), Calendar.FRIDAY);
        mWeekDayMap.put(mContext.getResources().getString(R.string.saturday), Calendar.SATURDAY);

        mCountDownTimers = new ArrayList<>();
    }

    public Integer getRepeat(String desc) {
        return mMyRepeat.get(desc);
    }

    /**
     * Returns StartTime unchanged while now is before StartTime + Duration. Once that end has
     * passed, it returns the start one period later. Day and year steps add fixed millisecond
     * spans (24 h, 365 days) rather than calendar fields.
     */
    public static Date getNextStartDate(TimeHolder timeHolder) {
        Date startTime = new Date(timeHolder.StartTime);
        Date endTime = new Date();
        endTime.setTime(timeHolder.StartTime + timeHolder.Duration);

        Date now = Calendar.getInstance().getTime();
        // A now exactly equal to the end counts as ended.
        if (! now.before(endTime)) {
            Date cur = new Date();
            if (timeHolder.Repeat == REPEAT_DAY) {
                cur.setTime(startTime.getTime() + MyUtils.getADayTime());
            } else if (timeHolder.Repeat == REPEAT_YEAR) {
                cur.setTime(startTime.getTime() + MyUtils.getAYearTime());
            } else if (timeHolder.Repeat == REPEAT_MONTH) {
                // Goes to the next date with the same day of month, at least 28 days on.
                cur.setTime(MyUtils.getNextMonthDay(startTime).getTime());
            } else if (timeHolder.Repeat == REPEAT_WEEK) {
                int deltaDays = 0;
                // Sorts the caller's RepeatDetail in place, in week order.
                Collections.sort(timeHolder.RepeatDetail, (a, b) -> mWeekDayMap.get(a) - mWeekDayMap.get(b));
                // Example: the list holds Monday (2) and Thursday (5). For a Thursday start, both
                // entries are <= 5, so indOfDay is 1 and the step wraps: 7 - 5 + 2 = 4 days, to
                // Monday. For a Monday start, indOfDay is 0, so the step is 5 - 2 = 3 days, to
                // Thursday.
                int weekday = MyUtils.getDayOfWeek(startTime);
                // Index of the last listed day not after the start's day, -1 when none is.
                int indOfDay = -1;
                for (String day : timeHolder.RepeatDetail)
                    if (mWeekDayMap.get(day) <= weekday) indOfDay++;
                // No listed day falls after the start's day, so the step goes to the first listed
                // day of the following week.
                if (indOfDay == timeHolder.RepeatDetail.size() - 1) {
                    indOfDay = 0;
                    deltaDays = 7 - weekday + mWeekDayMap.get(timeHolder.RepeatDetail.get(indOfDay));
                } else {
                    deltaDays = mWeekDayMap.get(timeHolder.RepeatDetail.get(indOfDay + 1)) - weekday;
                }
                // Only whole days are added, so the start's time of day carries over.
                cur.setTime(startTime.getTime() + MyUtils.getDaysTime(deltaDays));
            }
            return cur;
        }

        return startTime;
    }

    /**
     * Moves StartTime forward in place, one period at a time, and collects each start that is
     * already before now. It stops at a start whose lesson is still running, which is the next
     * start of itself. The holder keeps the last start reached.
     */
    public static ArrayList<Date> getMissedDate(TimeHolder timeHolder) {
        Date now = Calendar.getInstance().getTime();
        ArrayList<Date> res = new ArrayList<>();
        Date cur = new Date();
        cur.setTime(getNextStartDate(timeHolder).getTime());
        while (now.after(cur) && cur.getTime() != timeHolder.StartTime) {
            res.add(new Date(cur.getTime()));
            timeHolder.StartTime = cur.getTime();
            cur.setTime(getNextStartDate(timeHolder).getTime());
        }
        return res;
    }

    /**
     * Picks one of three states by comparing now with StartTime and with StartTime + Duration,
     * then sets the front and end status labels from string resources. Before the start it shows
     * the days plus hh:mm:ss still to wait. While the activity runs it starts a ticking timer.
     * After the end it changes only the status labels. Any earlier timer on the same views keeps
     * writing until removeTimeCounters is called.
     */
    public void startTimeCounter(TimeHolder timeHolder)
    {
        Date startTime = new Date(timeHolder.StartTime);
        Date endTime = new Date();
        endTime.setTime(timeHolder.StartTime + timeHolder.Duration);
        Date now = Calendar.getInstance().getTime();
        long diff = 0; // ms
        long days = 0;
        long hours = 0;
        long min = 0;
        long sec = 0;
        long delta = 0;
        // Example: a start 90,061,000 ms away gives days = 1 and delta = 3,661,000, which later
        // shows as "1 天 01:01:01".
        if (now.before(startTime)) {
            diff = startTime.getTime() - now.getTime();
            delta = diff % MyUtils.getADayTime();
            days = diff / MyUtils.getADayTime();
            if (timeHolder.FrontCounterTxt != null)
                timeHolder.FrontCounterTxt.setText(mContext.getResources().getString(R.string.status_not_start_front));
            if (timeHolder.EndCounterTxt != null)
                timeHolder.EndCounterTxt.setText(mContext.getResources().getString(R.string.status_not_start_end));
        } else if (now.after(startTime) && now.before(endTime)) {
            diff = now.getTime() - startTime.getTime();
            delta = endTime.getTime() - now.getTime();
            days = 0;
            if (timeHolder.FrontCounterTxt != null)
                timeHolder.FrontCounterTxt.setText(mContext.getResources().getString(R.string.status_running_front));
            if (timeHolder.EndCounterTxt != null)
                timeHolder.EndCounterTxt.setText(mContext.getResources().getString(R.string.status_running_end));
        } else if (now.after(endTime)) {
            diff = 0;
            days = 0;
            if (timeHolder.FrontCounterTxt != null)
                timeHolder.FrontCounterTxt.setText(mContext.getResources().getString(R.string.status_closed_front));
            if (timeHolder.EndCounterTxt != null)
                timeHolder.EndCounterTxt.setText(mContext.getResources().getString(R.string.status_closed_end));
        }

        if (diff != 0) {
            hours = delta / MyUtils.getAnHourMs();
            min = delta % MyUtils.getAnHourMs() / 1000 / 60;
            sec = delta % MyUtils.getAnHourMs() / 1000 % 60;
        }

        // 进行中：每秒刷新剩余时间
        if (now.after(startTime) && now.before(endTime)) {
            // Counts down the remaining time in one-second ticks. Hours are not wrapped at 24. The
            // timer is kept in mCountDownTimers so it can be stopped later.
            CountDownTimer counter = new CountDownTimer(endTime.getTime() - now.getTime(), 1000) {
                // Captured once at creation, so ticks keep writing to this view even if the
                // holder's CounterTxt is replaced. onFinish, by contrast, reads the holder's field
                // again.
                final TextView mTextView = timeHolder.CounterTxt;
                @Override
                public void onTick(long millisUntilFinished) {
                    mTextView.setText(MyUtils.getStrFromDuration(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    timeHolder.CounterTxt.setText("00:00:00");
                    if (timeHolder.EndCounterTxt != null)
                        timeHolder.EndCounterTxt.setText(mContext.getResources().getString(R.string.status_closed));
                }
            }.start();
            mCountDownTimers.add(counter);
        } else if (now.before(startTime)) {
            String prefix = "";
            if (days > 0)
                prefix = String.format("%d", days) + " 天 ";
            timeHolder.CounterTxt.setText(prefix + MyUtils.getStrFromDuration(delta));
        }

    }

    /**
     * Cancels every timer this manager started and empties the list. Calling it again with no
     * timers does nothing.
     */
    public void removeTimeCounters() {
        for (CountDownTimer timer : mCountDownTimers) {
            timer.cancel();
        }
        mCountDownTimers.clear();
    }
}
