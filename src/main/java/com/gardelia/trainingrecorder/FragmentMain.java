/*
 * Hosts the main training list. A header row added on top opens ActivityAddTraining, and any other
 * row opens ActivityRecorderDetail with that row's name, user and grade texts. onResume tells the
 * adapter to notify the list each time the fragment comes back.
 */
package com.gardelia.trainingrecorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class FragmentMain extends Fragment implements AdapterView.OnItemClickListener
{
	private ListView mTrDetailList = null;
	private FgMainTrInfoListAdapter mTrListAdapter = null;

	/**
	 * Returns the ListView, which is null until onCreateView has run.
	 */
	public ViewGroup getViewGroup()
	{
		return mTrDetailList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_main, container, false);

		mTrDetailList = view.findViewById(R.id.main_list_view);
		View trListHead = inflater.inflate(R.layout.training_list_head, null);
		// The header takes position 0 in the ListView, which is why onItemClick treats position 0
		// as the add action.
		mTrDetailList.addHeaderView(trListHead);

		mTrListAdapter = new FgMainTrInfoListAdapter(inflater.getContext());

		mTrDetailList.setAdapter(mTrListAdapter);
		mTrDetailList.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (position == 0)
		{
			// 在新的页面跳转
			Intent it = new Intent(getActivity(), ActivityAddTraining.class);
			startActivity(it);
		}
		else
		{
			// The extras are read from the clicked row's displayed TextViews, not from the
			// adapter, and are passed as CharSequence under "name", "user" and "grade".
			TextView name = view.findViewById(R.id.main_list_tr_name);
			TextView user = view.findViewById(R.id.main_list_tr_user);
			TextView grade = view.findViewById(R.id.main_list_tr_grade);

			Bundle bundle = new Bundle();
			bundle.putCharSequence("name", name.getText());
			bundle.putCharSequence("user", user.getText());
			bundle.putCharSequence("grade", grade.getText());

			Intent it = new Intent();
			it.setClass(getActivity(), ActivityRecorderDetail.class);
			it.putExtras(bundle);
			startActivity(it);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Makes the list query the adapter again on each resume, for example after returning from
		// the add or detail screen.
		mTrListAdapter.notifyDataSetChanged();
	}
}
