/*
 * Feeds a ListView with training entries loaded from AppTrainingDb, one row per entry, and starts
 * a countdown for each bound row through a shared MyTimeManager. The data list is loaded in the
 * constructor and reloaded on every notifyDataSetChanged, which first calls removeTimeCounters on
 * the time manager. getView reuses rows through a tag-held view holder. It hands the row's
 * countdown and status TextViews to the time manager together with the entry's next record time,
 * duration and repeat settings.
 */
package com.gardelia.trainingrecorder;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import utils.MyTimeManager;
import utils.MyUtils;

public class FgMainTrInfoListAdapter extends BaseAdapter {

    private Context                         mContext            = null;
    private ArrayList<DataTrainingInfo>     mTrInfoDataList     = null;
    private MyTimeManager                   mTimeManager        = null;
    private ArrayMap<Integer, String>       mWeekDayMap         = null;
    /**
     * These point to the countdown and status views of the most recently inflated row; recycled
     * rows do not update them.
     */
    private TextView                        mTimeCountDown;
    private TextView                        mTimeCountDownTip;


    private class TrainingInfoHolder {
        private TextView                    Classify;
        private TextView                    User;
        private TextView                    Name;
        private TextView                    Grade;
        private TextView                    TimeCountDown;
        private TextView                    FrontCounterTxt;
        private TextView                    EndCounterTxt;
        private TextView                    RegisterDate;
        private TextView                    Address;
        private TextView                    Counter;
        private TextView                    TotalCount;
    }

    /**
     * The time manager must exist before updateTrInfoDataList runs, since that method clears its
     * counters only when it is non-null.
     */
    public FgMainTrInfoListAdapter(Context context) {
        mContext = context;
        mTimeManager = new MyTimeManager(mContext);

        updateTrInfoDataList();

        mWeekDayMap = new ArrayMap<>();
        mWeekDayMap.put(Calendar.SUNDAY, mContext.getResources().getString(R.string.sunday)); // 保持key与Calendar一致
        mWeekDayMap.put(Calendar.MONDAY, mContext.getResources().getString(R.string.monday));
        mWeekDayMap.put(Calendar.TUESDAY, mContext.getResources().getString(R.string.tuesday));
        mWeekDayMap.put(Calendar.WEDNESDAY, mContext.getResources().getString(R.string.wednesday));
        mWeekDayMap.put(Calendar.THURSDAY, mContext.getResources().getString(R.string.thursday));
        mWeekDayMap.put(Calendar.FRIDAY, mContext.getResources().getString(R.string.friday));
        mWeekDayMap.put(Calendar.SATURDAY, mContext.getResources().getString(R.string.saturday));
    }

    @Override
    public int getCount() {
        return mTrInfoDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTrInfoDataList.get(position);
    }

    /**
     * Positions double as ids, so an id is not stable once the list is reloaded in a different
     * order.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrainingInfoHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // attachToRoot false lets the row take layout params from parent while leaving
            // attachment to the ListView.
            convertView = inflater.inflate(R.layout.training_list_items, parent, false);
            holder = new TrainingInfoHolder();
            holder.Classify         = convertView.findViewById(R.id.main_list_tr_classify);
            holder.User             = convertView.findViewById(R.id.main_list_tr_user);
            holder.Name             = convertView.findViewById(R.id.main_list_tr_name);
            holder.Grade            = convertView.findViewById(R.id.main_list_tr_grade);
            holder.TimeCountDown    = convertView.findViewById(R.id.main_list_tr_countdown);
            holder.FrontCounterTxt  = convertView.findViewById(R.id.main_list_tr_status_text_front);
            holder.EndCounterTxt    = convertView.findViewById(R.id.main_list_tr_status_text_end);
            mTimeCountDown    = holder.TimeCountDown;
            mTimeCountDownTip = convertView.findViewById(R.id.main_list_tr_status_text_end);
            holder.RegisterDate     = convertView.findViewById(R.id.main_list_tr_register_date);
            holder.Address          = convertView.findViewById(R.id.main_list_tr_address);
            holder.Counter          = convertView.findViewById(R.id.main_list_tr_counter);
            holder.TotalCount       = convertView.findViewById(R.id.main_list_tr_total);

            convertView.setTag(holder);
        } else {
            // Recycled rows carry their holder as the tag, which skips the findViewById calls.
            holder = (TrainingInfoHolder)convertView.getTag();
        }

        DataTrainingInfo item = mTrInfoDataList.get(position);
        if (item != null) {
            holder.Classify.setText("");
            // The text is cleared and the category is shown only as a background image. An
            // unmatched category gives id 0, which removes any background.
            holder.Classify.setBackgroundResource(getResourceId(item.classify));
            holder.User.setText(item.user);
            holder.Name.setText(item.name);
            holder.Grade.setText(String.valueOf(item.grade));
            holder.RegisterDate.setText(MyUtils.getTimeStr("yyyy年M月d日 HH:mm:ss", item.registerDate));
            holder.Address.setText(item.address);
            holder.Counter.setText(String.valueOf(item.counter));
            holder.TotalCount.setText("/" + String.valueOf(item.total));

            // Set as the initial status text before the counter is started for this row.
            holder.EndCounterTxt.setText(mContext.getResources().getString(R.string.status_not_start));

            MyTimeManager.TimeHolder timeHolder = new MyTimeManager.TimeHolder();
            timeHolder.StartTime        = item.nextRecordTime;
            timeHolder.Duration         = item.duration;
            timeHolder.Repeat           = mTimeManager.getRepeat(item.alarmRepeat);
            // split keeps the order of the comma list, so 1,3,5 becomes 1, 3 and 5. An empty
            // alarmRepeatDetail yields one empty string, not an empty list.
            String[] RepeatDetailStr    = item.alarmRepeatDetail.split(",");
            timeHolder.RepeatDetail     = new ArrayList<String>();
            for (int loop = 0; loop < RepeatDetailStr.length; loop++) {
                timeHolder.RepeatDetail.add(RepeatDetailStr[loop]);
            }
            timeHolder.CounterTxt       = holder.TimeCountDown;
            timeHolder.FrontCounterTxt  = holder.FrontCounterTxt;
            timeHolder.EndCounterTxt    = holder.EndCounterTxt;

            // Started on every bind, including when a recycled row is rebound to another entry.
            mTimeManager.startTimeCounter(timeHolder);
        }

        return convertView;
    }

    /**
     * Reloads from the database before notifying, so any caller's notification fetches fresh rows.
     */
    @Override
    public void notifyDataSetChanged() {
        updateTrInfoDataList();
        super.notifyDataSetChanged();
    }

    /**
     * Compares against the localized category strings, so the stored classify text must exactly
     * match the current locale's text, and a null classify throws before any match. The assert
     * false fires only when assertions are enabled.
     */
    private int getResourceId(String classify) {
        int resId = 0;
        try {
            if (classify.equals(mContext.getResources().getString(R.string.classify_li))) {
                resId = R.mipmap.li;
            } else if (classify.equals(mContext.getResources().getString(R.string.classify_yue))) {
                resId = R.mipmap.yue;
            } else if (classify.equals(mContext.getResources().getString(R.string.classify_she))) {
                resId = R.mipmap.she;
            } else if (classify.equals(mContext.getResources().getString(R.string.classify_yu))) {
                resId = R.mipmap.yu;
            } else if (classify.equals(mContext.getResources().getString(R.string.classify_book))) {
                resId = R.mipmap.book;
            } else if (classify.equals(mContext.getResources().getString(R.string.classify_math))) {
                resId = R.mipmap.math;
            }
        } catch (Resources.NotFoundException e) {
            Log.e("getResourceId", "didn't get resource id");
            assert false;
        }

        return resId;
    }

    /**
     * Clears the running counters, then replaces the list with the query result. The map pairs the
     * status and nextRecordTime columns with flags that queryTrInfoAll interprets.
     */
    private void updateTrInfoDataList() {
        if (mTimeManager != null) {
            mTimeManager.removeTimeCounters();
        }
        ArrayMap<String, Boolean> conditions = new ArrayMap<>();
        conditions.put("status", false);
        conditions.put("nextRecordTime", true);
        mTrInfoDataList = AppTrainingDb.getInstance().queryTrInfoAll(conditions);
    }
}
