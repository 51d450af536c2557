/*
 * Lists a training's recorder history: updateData queries AppTrainingDb with the training's user
 * and name and keeps the returned list, which getCount, getItem and getView then read. Each row
 * view is inflated once, given an ItemsHolder as its tag and reused when the list recycles it.
 * getView fills the nine fields and picks a row background by matching the comment text against
 * four string resources.
 */
package com.gardelia.trainingrecorder;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import utils.MyUtils;

/**
 * The list is loaded in the constructor, so the adapter holds data before the list first asks for
 * its count.
 */
public class FgRecorderHistoryListAdapter extends BaseAdapter
{
	private ArrayList<DataRecorder> mDataList = null;
	private Context mContext = null;
	private DataTrainingInfo mTrInfoData = null;
	
	public FgRecorderHistoryListAdapter(Context context, DataTrainingInfo data)
	{
		// data must be non-null, because updateData reads its user and name fields straight away.
		mContext = context;
		mTrInfoData = data;
		updateData();
	}
	
	@Override
	public int getCount()
	{
		return mDataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// A row's id is just its position in mDataList.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Only a fresh row is inflated and has its views looked up. A recycled row brings its
		// holder back through getTag, so findViewById runs once per row view.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.recorder_history_list_items, parent, false);
			
			ItemsHolder holder = new ItemsHolder();
			
			holder.Counter = convertView.findViewById(R.id.recorder_list_counter);
			holder.Date = convertView.findViewById(R.id.recorder_list_commit_time);
			holder.Comment = convertView.findViewById(R.id.recorder_list_comment);
			holder.Duration = convertView.findViewById(R.id.recorder_list_duration);
			holder.User = convertView.findViewById(R.id.recorder_list_user);
			holder.Classify = convertView.findViewById(R.id.recorder_list_classify);
			holder.Guard = convertView.findViewById(R.id.recorder_list_guard);
			holder.Grade = convertView.findViewById(R.id.recorder_list_grade);
			holder.TrName = convertView.findViewById(R.id.recorder_list_tr_name);
			convertView.setTag(holder);
		}
		
		ItemsHolder holder = (ItemsHolder) convertView.getTag();
		
		DataRecorder recorder = mDataList.get(position);
		if (recorder != null)
		{
			holder.Counter.setText(String.valueOf(recorder.counter));
			String strDate = MyUtils.getTimeStr("yyyy年M月d日", recorder.date);
			holder.Date.setText(strDate);
			holder.Comment.setText(recorder.comment);
			// realDuration is divided by MyUtils.getAnHourMs() and shown with one decimal. For
			// example, if that value is 3600000, then 5400000 shows as 1.5. The separator follows
			// the default locale.
			holder.Duration.setText(String.format("%.1f", recorder.realDuration * 1.0f / MyUtils.getAnHourMs()));
			holder.User.setText(recorder.user);
			holder.Classify.setText(recorder.classify);
			holder.Guard.setText(recorder.guard);
			holder.Grade.setText(String.valueOf(recorder.grade));
			holder.TrName.setText(recorder.trainingName);
			
			// The background is chosen by comparing the comment text to the bu_ke, ti_qian,
			// shi_shi and ti_yan strings, and each match uses its own color resource.
			if (holder.Comment.getText().equals(mContext.getString(R.string.bu_ke)))
			{
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.bu_ke));
			}
			else if (holder.Comment.getText().equals(mContext.getString(R.string.ti_qian)))
			{
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.ti_qian));
			}
			else if (holder.Comment.getText().equals(mContext.getString(R.string.shi_shi)))
			{
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.recorder_list_body_fill));
			}
			else if (holder.Comment.getText().equals(mContext.getString(R.string.ti_yan)))
			{
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.ti_yan));
			}
			else
			{
				// Clearing the background matters because a recycled row would otherwise keep the
				// color set for the previous record it showed.
				convertView.setBackgroundResource(0);
			}
		}
		return convertView;
	}

	/**
	 * Replaces mDataList with a new query result but does not call notifyDataSetChanged, so a list
	 * showing this adapter keeps its old rows until notified.
	 */
	public void updateData()
	{
		// Only user and name filter the rows here, and grade is not among the conditions. The
		// second map, grade and counter both false, goes to the query unchanged.
		ArrayMap<String, String> userConditions = new ArrayMap<String, String>();
		userConditions.put("user", mTrInfoData.user);
		userConditions.put("name", mTrInfoData.name);

		ArrayMap<String, Boolean> extra = new ArrayMap<String, Boolean>();
		extra.put("grade", false);
		extra.put("counter", false);
		
		mDataList = AppTrainingDb.getInstance().queryRecorderHistoryList(userConditions, extra);
	}
	
	/**
	 * Caches the row's nine TextViews, stored as the row view's tag.
	 */
	private class ItemsHolder
	{
		TextView Counter;
		TextView Date;
		TextView Comment;
		TextView Duration;
		TextView User;
		TextView Classify;
		TextView Guard;
		TextView TrName;
		TextView Grade;
	}
}
