/*
 * Shows one training's details and offers edit and delete. The training travels in the fragment
 * arguments under "TrainingInfo", and mKeys (user, name and grade) is derived from it for
 * deletion. onCreateView fills the text views through updateTrInfoView, which builds "label:
 * value" lines with constructTrInfoTips and asks DbRecorderHelper for the highest counter record
 * to decide between an "ended" note and the next start date. Editing opens ActivityAddTraining
 * with the training and finishes the host. Deleting asks for confirmation, removes matching rows
 * from the TrainingInfo and Recorder tables and then finishes the host.
 */
package com.gardelia.trainingrecorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import utils.MyEmoji;
import utils.MyUtils;

/**
 * When the system recreates a fragment, it uses the empty constructor. onAttach then takes the
 * host as mContext, and mTrInfoData and mKeys from the arguments that the other constructor set.
 */
@SuppressLint("ValidFragment")
public class FgRecorderTrInfoDetail extends Fragment implements View.OnClickListener
{
	private Button mEditTrInfoButton = null;
	private Button mDeleteTrInfoButton = null;
	private TextView mTrInfo_1 = null;
	private TextView mTrInfo_2 = null;
	private TextView mTrInfo_3 = null;
	private TextView mTrInfo_next_date = null;
	private DataTrainingInfo mTrInfoData = null;
	private Context mContext = null;
	private ArrayMap<String, String> mKeys = null;

	public FgRecorderTrInfoDetail()
	{
		
	}
	
	/**
	 * setArguments runs while the fragment is still unattached, which Android requires, so the
	 * arguments survive recreation.
	 */
	public FgRecorderTrInfoDetail(Context context, DataTrainingInfo trInfoData)
	{
		mContext = context;
		mTrInfoData = trInfoData;
		updateKeys();
		Bundle args = new Bundle();
		args.putSerializable("TrainingInfo", trInfoData);
		setArguments(args);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// The context is replaced by the host on every attach, so toasts, dialogs and finish() use
		// the current activity, not the one passed to the constructor.
		mContext = context;
		if (mTrInfoData == null && getArguments() != null)
		{
			mTrInfoData = (DataTrainingInfo) getArguments().getSerializable("TrainingInfo");
			updateKeys();
		}
	}

	/**
	 * Builds the keys that deleteTraining matches rows on, with grade stored as text. If the data
	 * is null, mKeys keeps its previous value, which is null on a fresh instance.
	 */
	private void updateKeys()
	{
		if (mTrInfoData != null)
		{
			mKeys = new ArrayMap<String, String>();
			mKeys.put("user", mTrInfoData.user);
			mKeys.put("name", mTrInfoData.name);
			mKeys.put("grade", String.valueOf(mTrInfoData.grade));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fg_tr_info_detail, container, false);

		mTrInfo_1 = view.findViewById(R.id.recorder_tr_detail_info_1);
		mTrInfo_2 = view.findViewById(R.id.recorder_tr_detail_info_2);
		mTrInfo_3 = view.findViewById(R.id.recorder_tr_detail_info_3);
		mTrInfo_next_date = view.findViewById(R.id.recorder_tr_detail_next_time);
		updateTrInfoView();
		
		mEditTrInfoButton = view.findViewById(R.id.recorder_tr_detail_edit_button);
		mEditTrInfoButton.setOnClickListener(this);
		mDeleteTrInfoButton = view.findViewById(R.id.recorder_tr_detail_delete_button);
		mDeleteTrInfoButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v)
	{
		// The buttons are told apart by view id, and both play the button_alpha animation before
		// acting.
		if (v.getId() == R.id.recorder_tr_detail_edit_button)
		{
			Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.button_alpha);
			v.startAnimation(animation);
			Bundle bundle = new Bundle();
			// The edit screen receives the training under the same "TrainingInfo" key that the
			// arguments use.
			bundle.putSerializable("TrainingInfo", mTrInfoData);
			
			Intent it = new Intent();
            it.setClass(getActivity(), ActivityAddTraining.class);
            it.putExtras(bundle);
            // The host is finished after starting the edit screen, so leaving the editor does not
            // return to this detail page.
            startActivity(it);
            
            // 销毁当前 Activity
            if (mContext instanceof Activity)
            {
            	((Activity) mContext).finish();
            }
		}
		else if (v.getId() == R.id.recorder_tr_detail_delete_button)
		{
			Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.button_alpha);
			v.startAnimation(animation);
			deleteTraining();
		}
	}
	
	/**
	 * Only the displayed data and the arguments change here. mKeys keeps the values from
	 * construction, so a delete still targets the original training.
	 */
	public void updateViews(DataTrainingInfo trInfoData)
	{
		mTrInfoData = trInfoData;
		// Expects arguments to exist already, as the two-argument constructor sets them, and
		// overwrites the stored training so a recreated fragment shows the new one.
		getArguments().putSerializable("TrainingInfo", trInfoData);
		updateTrInfoView();
	}
	
	private void updateTrInfoView()
	{
		// With no training, only a toast is shown and the text views keep their layout contents.
		if (mTrInfoData == null)
		{
			Toast.makeText(mContext, mContext.getResources().getString(R.string.note_fail_get_fr_info), Toast.LENGTH_SHORT).show();
		}
		else
		{
			StringBuilder sb_1 = new StringBuilder();
			String startTimeTip = constructTrInfoTips(R.string.tr_info_start_date, MyUtils.getTimeStr("yyyy年M月d日 HH:mm:ss", mTrInfoData.registerDate));
			sb_1.append(startTimeTip);
			String nameTip = constructTrInfoTips(R.string.tr_info_name, mTrInfoData.name);
			sb_1.append(nameTip);
			String gradeTip = constructTrInfoTips(R.string.tr_info_grade, String.valueOf(mTrInfoData.grade));
			sb_1.append(gradeTip);
			String addrTip = constructTrInfoTips(R.string.tr_info_address, mTrInfoData.address);
			sb_1.append(addrTip);
			String trPhoneTip = constructTrInfoTips(R.string.tr_info_phone, mTrInfoData.trainingPhone);
			sb_1.append(trPhoneTip);
				
			String userTip = constructTrInfoTips(R.string.tr_info_user, mTrInfoData.user);
			String classifyTip = constructTrInfoTips(R.string.tr_info_classify, mTrInfoData.classify);
			String moneyTip = constructTrInfoTips(R.string.tr_info_money, String.valueOf(mTrInfoData.money));
			String perMoneyTip = constructTrInfoTips(R.string.tr_info_per_money, String.valueOf(mTrInfoData.perMoney));

			// sb_2 collects the start time, repeat mode, duration and counter lines, and each
			// duration goes through MyUtils.getStrFromDuration.
			StringBuilder sb_2 = new StringBuilder();
			String startTimeTip2 = constructTrInfoTips(R.string.tr_info_start_time, MyUtils.getStrFromDuration(mTrInfoData.startTime));
			sb_2.append(startTimeTip2);
			String repeatMode = constructTrInfoTips(R.string.tr_info_alarm_repeat, mTrInfoData.alarmRepeat);
			sb_2.append(repeatMode);
			String durationTip = constructTrInfoTips(R.string.tr_info_duration, MyUtils.getStrFromDuration(mTrInfoData.duration));
			sb_2.append(durationTip);
			// Shows progress as counter and total separated by two spaces and a slash. For
			// example, 3 and 10 give "3  /10".
			String classCountTip = constructTrInfoTips(R.string.tr_info_counter, String.valueOf(mTrInfoData.counter) + "  /" + String.valueOf(mTrInfoData.total));
			sb_2.append(classCountTip);

			// 删除尾部的换行,
			sb_1.delete(sb_1.length() - 2, sb_1.length());
			
			// Only sb_1 loses its final "\r\n", the two characters added by the last
			// constructTrInfoTips call. The other two texts keep theirs.
			mTrInfo_1.setText(sb_1.toString());
			mTrInfo_2.setText(userTip + classifyTip + moneyTip + perMoneyTip);
			mTrInfo_3.setText(sb_2.toString());

			// The course counts as ended once the highest recorded counter reaches the total: with
			// total 10, a max record of 10 shows the ended note. With no record at all, the next
			// start date is shown.
			DataRecorder maxRecord = DbRecorderHelper.getMaxCounterRecord(mTrInfoData.name, mTrInfoData.user, String.valueOf(mTrInfoData.grade));
			if (maxRecord != null && maxRecord.counter >= mTrInfoData.total)
			{
				mTrInfo_next_date.setText("（该课程已经结束）");
			}
			else
			{
				mTrInfo_next_date.setText(constructTrInfoTips(R.string.tr_info_next_start_date, MyUtils.getTimeStr("yyyy年M月d日 HH:mm:ss", mTrInfoData.nextRecordTime)));
			}
		}
	}
	
	/**
	 * Left-justifies the label to five characters with %-5s, then appends ": ", the value and
	 * "\r\n". For example, "Name" becomes "Name : " + value + "\r\n", and longer labels are not
	 * cut. A null value appears as "null".
	 */
	private String constructTrInfoTips(int id, String val)
	{
		String key = String.format("%-5s: ", mContext.getResources().getString(id));
		return key + val + "\r\n";
	}
	
	/**
	 * Deletion happens only from the dialog's confirm button, and the cancel button does nothing
	 * beyond the dialog closing itself.
	 */
	private void deleteTraining()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		
		dialog.setTitle(MyEmoji.U_ALERT);
		StringBuilder sb = new StringBuilder();
		sb.append("您确认要删除吗？").append(" \n\n")
		.append("以下将会受到影响：").append(" \n")
		.append("  - 打卡记录将被删除;").append(" \n")
		.append("  - 课程统计数据将丢失;").append("\n")
		.append("  - 兴趣坐标信息将受到影响;").append("\n")
		.append("\n").append("真的确认删除吗？").append("\n");
		dialog.setMessage(sb.toString());	
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Both tables are cleared with the same user, name and grade map, so the training
				// and all its recorder rows go together before the host is finished.
				AppTrainingDb.getInstance().deleteTableRow("TrainingInfo", mKeys);
				AppTrainingDb.getInstance().deleteTableRow("Recorder", mKeys);
				
				// 返回 Activity
				if (mContext instanceof Activity)
		        {
		        	((Activity) mContext).finish();
		        }
			}
		});
		dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				return;
			}
		});
		
		dialog.show();
	}
}
