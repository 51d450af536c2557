/*
 * Lists training names with their hours from an ArrayMap keyed by name, in the map's own order.
 * The fragment creates the adapter with null, which shows no rows, and later passes a map to
 * updateData and then calls notifyDataSetChanged. getView numbers the rows from 1 and keeps each
 * row's two TextViews in an ItemsHolder stored as the row's tag.
 */
package com.gardelia.trainingrecorder;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class StatisticTrainingListAdapter extends BaseAdapter {

    private Context mContext = null;
    private ArrayMap<String, Double> mTrHoursList = null;

    public StatisticTrainingListAdapter(Context context, ArrayMap<String, Double> trHoursList) {
        mContext = context;
        mTrHoursList = trHoursList;
    }

    @Override
    public int getCount() {
        return mTrHoursList == null ? 0 : mTrHoursList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the training name at this position, not its hours.
        return mTrHoursList == null ? null : mTrHoursList.keyAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemsHolder holder;
        if(view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.statistic_tr_list_items, parent, false);
            holder = new ItemsHolder();
            holder.Training = view.findViewById(R.id.statistic_trainings_list_name);
            holder.Hours = view.findViewById(R.id.statistic_trainings_list_hours);
            view.setTag(holder);
        }
        else
            holder = (ItemsHolder)view.getTag();

        if(mTrHoursList != null){
            // Position 0 shows as "1. name". The hours line is the value's text plus the 小时
            // suffix, so 2.5 gives "2.5 小时".
            String itemStr = String.valueOf(position + 1)
                    + ". " + mTrHoursList.keyAt(position);
            holder.Training.setText(itemStr);

            itemStr = String.valueOf(mTrHoursList.valueAt(position)) + " 小时";
            holder.Hours.setText(itemStr);
        }

        return view;
    }

    /**
     * Replaces the map without redrawing, so callers must call notifyDataSetChanged afterwards.
     */
    public void updateData(ArrayMap<String, Double> trHoursList){
        mTrHoursList = trHoursList;
    }

    /**
     * Holds a row's name and hours views so a recycled row skips findViewById.
     */
    private class ItemsHolder{
        TextView Training;
        TextView Hours;
    }
}
