/*
 * Fragment that lists records for one training entry through FgRecorderHistoryListAdapter and
 * offers a button that opens ActivityRecorderEditor for the same entry. The entry arrives through
 * the two-argument constructor and survives recreation through the TrainingInfo argument that
 * onAttach restores.
 */
package com.gardelia.trainingrecorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

/**
 * Suppressed because this fragment has a constructor that takes arguments; it also puts them in
 * the arguments Bundle.
 */
@SuppressLint("ValidFragment")
public class FgRecorderHistory extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ListView                        mList               = null;
    private FgRecorderHistoryListAdapter    mListAdapter        = null;
    private Button                          mAddMore            = null;
    private DataTrainingInfo                mTrInfoData         = null;
    private Context                         mContext            = null;


    /**
     * The framework re-creates fragments through this constructor; onAttach then takes the host as
     * mContext and mTrInfoData from the arguments that the other constructor set.
     */
    public FgRecorderHistory() {

    }

    public FgRecorderHistory(Context context, DataTrainingInfo trInfoData) {
        mContext = context;
        mTrInfoData = trInfoData;
        Bundle args = new Bundle();
        args.putSerializable("TrainingInfo", trInfoData);
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (mTrInfoData == null && getArguments() != null)
            mTrInfoData = (DataTrainingInfo) getArguments().getSerializable("TrainingInfo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_recorder_history, container, false);

        mList = view.findViewById(R.id.recorder_history_list);
        // The adapter is built with the mContext set in onAttach, so this relies on attachment
        // happening before view creation, which the fragment lifecycle ensures.
        mListAdapter = new FgRecorderHistoryListAdapter(mContext, mTrInfoData);
        View listHeader = inflater.inflate(R.layout.recorder_history_list_items_header, null);
        // The header is added before setAdapter, which older ListView versions require. It also
        // shifts item positions by one in onItemClick.
        mList.addHeaderView(listHeader);
        mList.setAdapter(mListAdapter);
        mList.setOnItemClickListener(this);

        mAddMore = view.findViewById(R.id.recorder_omit_commit_button);
        mAddMore.setOnClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Reloads the adapter's data first and then redraws; this works only after onCreateView has
     * created mListAdapter.
     */
    public void updateViews() {
        mListAdapter.updateData();
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recorder_omit_commit_button) {
            Animation myAnimation= AnimationUtils.loadAnimation(v.getContext(), R.anim.button_alpha);
            v.startAnimation(myAnimation);//开始动画

            Bundle bundle = new Bundle();
            // Passes the entry under the same TrainingInfo key used for the fragment arguments.
            bundle.putSerializable("TrainingInfo", mTrInfoData);
            Intent intent = new Intent();
            intent.setClass(getActivity(), ActivityRecorderEditor.class);
            intent.putExtras(bundle);
            startActivity(intent);
            // Closes the hosting activity after starting the editor, so the host is not left on
            // the back stack.
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        }
    }
}
