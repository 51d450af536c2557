package com.gardelia.trainingrecorder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import utils.MyEmoji;
import utils.MyTimeManager;
import utils.MyUtils;

public class ActivityRecorderDetail extends AppCompatActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, View.OnTouchListener {
    private TextView mShowTrInfoButton = null;
    private TextView mShowRecorderHistoryButton = null;
    private SparseArray<TextView> mShowDetailPagerMap = null;
    private RecorderDetailPagerAdapter mRecorderDetailAdapter = null;
    private ViewPager mDetailPager = null;

    // Views for commit new record info.
    private TextView mToday = null;
    private TextView mName = null;
    private TextView mUser = null;
    private TextView mGrade = null;
    private TextView mCurrent = null;
    private EditText mGuard = null;

    // Other important variables.
    private DataTrainingInfo mTrInfoData = null;
    private DataRecorder mMaxCountedRecordData = null;
    private String mTrainingComment = null;
    private Button mCommitButton = null;
    private ArrayMap<String, String> mTrInfoKeys = null;
    private int mCurrentCounter = 0;

    /**
     * Binding bottom buttons for the fragments selection which would be shown on the top of this
     * page.
     * @param savedInstanceState - Saved instance state in onSaveInstanceState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder_detail);

        // The extras must carry "name", "user" and "grade". These three keys pick the training row
        // for every query here and for the update in updateTrInfoDb.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mTrInfoKeys = new ArrayMap<>();
            mTrInfoKeys.put("name", extras.getString("name"));
            mTrInfoKeys.put("user", extras.getString("user"));
            mTrInfoKeys.put("grade", extras.getString("grade"));

            updateValuesFromDb();
            // The next counter is one past the highest recorded one. For example, a maximum of 3
            // gives 4, and no record yet gives 1.
            mCurrentCounter = (mMaxCountedRecordData == null) ? 1 : mMaxCountedRecordData.counter + 1;
        }
        else {
            Toast.makeText(this, "未能获取有效数据 :(", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        bindViews();

        mRecorderDetailAdapter = new RecorderDetailPagerAdapter(getSupportFragmentManager(), this, mTrInfoData);
        mDetailPager = findViewById(R.id.recorder_detail_pager);
        mDetailPager.setAdapter(mRecorderDetailAdapter);
        mDetailPager.addOnPageChangeListener(this);
        performClick(RecorderDetailPagerAdapter.PAGE_TR_INFO);

        // This is the default comment until showTrCommentDialog replaces it.
        mTrainingComment = getResources().getString(R.string.shi_shi);
    }

    /**
     *
     * @param position - The position of the page to swipe to.
     * @param positionOffset - A value representing the percentage of the next page swiped.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     *
     * @param position - The position of the selected page.
     */
    @Override
    public void onPageSelected(int position) {}

    /**
     * Handling tabs position auto changing.
     * @param state - State of the view being scrolled.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            muteTabs();
            performClick(mDetailPager.getCurrentItem());
        }
    }

    /**
     * Switches pages for the bottom tabs and starts committing for the commit button.
     * @param v - Clicked view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recorder_tr_detail_button:
                mDetailPager.setCurrentItem(RecorderDetailPagerAdapter.PAGE_TR_INFO);
                break;
            case R.id.recorder_detail_history_button:
                mDetailPager.setCurrentItem(RecorderDetailPagerAdapter.PAGE_HISTORY);
                break;
            case R.id.recorder_detail_commit:
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_alpha));
                tryCommitRecorderInfo();
                break;
            default:
                break;
        }
    }

    /**
     *
     * @param v - Touched view.
     * @param e - Event type including DOWN, UP and MOVE.
     * @return - True for an UP event, false otherwise.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Only ACTION_UP is consumed, and it opens the guard chooser. Every other action returns
        // false and reaches the EditText.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                switch (v.getId()) {
                    case R.id.recorder_detail_guard:
                        v.requestFocus();
                        showGuardChoiceDialog();
                        break;
                    default:
                        break;
                }
                return true;
        }

        return false;
    }

    /**
     * Binding views with IDs and their behaviors of interaction.
     */
    private void bindViews() {
        // Bottom tab buttons.
        mShowTrInfoButton = findViewById(R.id.recorder_tr_detail_button);
        mShowRecorderHistoryButton = findViewById(R.id.recorder_detail_history_button);

        mShowDetailPagerMap = new SparseArray<>();
        mShowDetailPagerMap.put(RecorderDetailPagerAdapter.PAGE_TR_INFO, mShowTrInfoButton);
        mShowDetailPagerMap.put(RecorderDetailPagerAdapter.PAGE_HISTORY, mShowRecorderHistoryButton);
        mShowTrInfoButton.setOnClickListener(this);
        mShowRecorderHistoryButton.setOnClickListener(this);

        // Views for 'Commit new recorder info'.
        mToday = findViewById(R.id.recorder_detail_today);
        mName = findViewById(R.id.recorder_detail_tr_name);
        mUser = findViewById(R.id.recorder_detail_user);
        mGrade = findViewById(R.id.recorder_detail_grade);
        mCommitButton = findViewById(R.id.recorder_detail_commit);
        mCommitButton.setOnClickListener(this);
        updatePostViews();

        mCurrent = findViewById(R.id.recorder_detail_counter);
        if (mMaxCountedRecordData != null)
            mCurrent.setText(String.valueOf(mCurrentCounter));
        else
            mCurrent.setText("1");

        mGuard = findViewById(R.id.recorder_detail_guard);
        mGuard.setOnTouchListener(this);
    }

    /**
     * Try to add a new recorder to training's history. This method would make some necessary checks
     * to ensure the new recorder is valid, such as "Is this new recorder a duplicated one?" and
     * "Has user filled the compulsory field (Guard)?"
     */
    private void tryCommitRecorderInfo() {
        // This check comes first because the checks after it read mTrInfoData.
        if (mTrInfoData == null) {
            Toast.makeText(this, "读取课程信息失败 :(", Toast.LENGTH_SHORT).show();
            return;
        }
        // A record counts as a duplicate when user, name, grade and the current counter already
        // match a Recorder row.
        if (isDuplicatedRecorder()) {
            Toast.makeText(this, getResources().getString(R.string.note_duplicate_recorder), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (mGuard.getText().toString().length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.recorder_detail_missed_guard), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        Date currentDate = Calendar.getInstance().getTime();
        // If user is committing his record task before scheduled start time.
        if (currentDate.getTime() < mTrInfoData.nextRecordTime)
            showTrCommentDialog(getResources().getString(R.string.ti_qian));
        else if (currentDate.getTime() > mTrInfoData.nextRecordTime + mTrInfoData.duration)
            showTrCommentDialog(getResources().getString(R.string.bu_ke));
        else
            showTrCommentDialog(getResources().getString(R.string.shi_shi));
    }

    /**
     * Commit a new record once user's request has been checked as valid.
     */
    private void commitRecorderInfo() {
        DataRecorder newRecordData = new DataRecorder();
        if (mCurrentCounter == 0)
            mCurrentCounter = 1;
        if (mCurrentCounter > mTrInfoData.total)
            Toast.makeText(this, "打卡次数超出上限！！", Toast.LENGTH_SHORT).show();
        newRecordData.counter = (mMaxCountedRecordData == null) ? 1 : mCurrentCounter;
        // The date is parsed back from mToday, so the pattern must match the one in
        // updatePostViews. The stored time is when the views were last filled, to the second, not
        // when the commit happens.
        newRecordData.date = MyUtils.getDateTime("yyyy年M月d日 HH:mm:ss", mToday.getText().toString()).getTime();
        newRecordData.comment = mTrainingComment;
        newRecordData.user = mUser.getText().toString();
        newRecordData.classify = mTrInfoData.classify;
        newRecordData.trainingName = mTrInfoData.name;
        newRecordData.grade = mTrInfoData.grade;
        newRecordData.guard = mGuard.getText().toString();
        newRecordData.realDuration = mTrInfoData.duration;

        // Order matters here. The record is stored first, then the training row is updated, then
        // the values are reloaded so mMaxCountedRecordData includes this record and the next
        // counter follows it, and only then are the pager views refreshed.
        AppTrainingDb.getInstance().addRecorder(newRecordData);

        updateTrInfoDb(newRecordData);
        updateValuesFromDb();
        mCurrentCounter = mMaxCountedRecordData.counter + 1;
        mCurrent.setText(String.valueOf(mCurrentCounter));

        mRecorderDetailAdapter.updatePagerViews(mTrInfoData);
        performClick(RecorderDetailPagerAdapter.PAGE_HISTORY);
    }

    /**
     * Checking if current record is a repetitive one by the help of query db records.
     * @return - True when current record is duplicated.
     */
    private boolean isDuplicatedRecorder() {
        ArrayMap<String, String> whereArgs = new ArrayMap<>();
        // The duplicate query uses the user and name from mTrInfoData and the grade as a string.
        whereArgs.put("user", mTrInfoData.user);
        whereArgs.put("name", mTrInfoData.name);
        whereArgs.put("grade", String.valueOf(mTrInfoData.grade));
        whereArgs.put("counter", String.valueOf(mCurrentCounter));

        return AppTrainingDb.getInstance().isRowExist("Recorder", whereArgs, null);
    }

    /**
     * Resetting all bottom tabs as unselected.
     */
    private void muteTabs() {
        mShowTrInfoButton.setSelected(false);
        mShowRecorderHistoryButton.setSelected(false);
    }

    /**
     * Switching to the specific tab showing on the top of the viewPager screen.
     * @param tabPos - Position of switching target.
     */
    private void performClick(int tabPos) {
        // tabPos must be PAGE_TR_INFO or PAGE_HISTORY, the only keys put in bindViews.
        mShowDetailPagerMap.get(tabPos).setSelected(true);
        mShowDetailPagerMap.get(tabPos).performClick();
    }

    /**
     * Show a dialog with a "multiple choice" list, and show results when OK button has been pressed.
     */
    private void showGuardChoiceDialog() {
        final ArrayList<String> choices = new ArrayList<>();
        AlertDialog.Builder choiceDialog = new AlertDialog.Builder(this);
        choiceDialog
                .setTitle(MyEmoji.getEmojiString(MyEmoji.WOAINI_U) + "请选择陪护人" + MyEmoji.getEmojiString(MyEmoji.WOAINI_U));

        final String[] items = getResources().getStringArray(R.array.guard);
        // Every option starts unchecked each time the dialog opens. Choices made earlier are not
        // restored from mGuard.
        boolean[] choiceList = new boolean[items.length];
        for (int i = 0; i < items.length; i++)
            choiceList[i] = false;
        choiceDialog
                .setMultiChoiceItems(items, choiceList, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // The choices stay in the order they were checked, and unchecking removes
                        // the entry by value.
                        if (isChecked)
                            choices.add(items[which]);
                        else
                            choices.remove(items[which]);
                    }
                });

        choiceDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuilder builder = new StringBuilder();
                for (String s : choices)
                    builder.append(s + ",");
                // If nothing is checked, mGuard is left as it was. Otherwise the trailing comma is
                // dropped, so checking A and then B gives "A,B".
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                    mGuard.setText(builder.toString());
                }
            }
        });

        choiceDialog.show();
    }

    /**
     * Show a "single choice" list, and commit the new recorder into db.
     * The preselected option comes from the time comparison result, and the chosen one becomes
     * the recorder's comment.
     */
    private void showTrCommentDialog(String preTimeStr) {
        // The preselected value becomes the comment, so pressing OK without touching the list
        // commits that value.
        mTrainingComment = preTimeStr;
        AlertDialog.Builder commentDialog = new AlertDialog.Builder(this);
        commentDialog.setTitle(MyEmoji.getEmojiString(MyEmoji.FENGYE_U) + "请确认 备注 信息"
                + MyEmoji.getEmojiString(MyEmoji.FENGYE_U));

        final String[] items = getResources().getStringArray(R.array.recorder_comment);
        commentDialog
                .setSingleChoiceItems(items, MyUtils.indexOf(items, preTimeStr), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTrainingComment = items[which];
                    }
                });

        commentDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The record is committed only from this button. Cancel or dismissing the dialog
                // commits nothing.
                commitRecorderInfo();
            }
        });

        commentDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The comment is reset to the preselected value so that a later dialog starts from
                // the same default.
                mTrainingComment = preTimeStr;
                Toast.makeText(getBaseContext(), "当前打卡被取消！~", Toast.LENGTH_SHORT).show();
            }
        });

        commentDialog.show();
    }

    /**
     * Update db for latest recorder info: the current counter, the status and the next record
     * time computed from start time, repeat settings and duration.
     * @param newRecordData - The new record item to be committed to local database.
     */
    private void updateTrInfoDb(DataRecorder newRecordData) {
        // The counter is set before getStatus, which receives mTrInfoData.
        mTrInfoData.counter = newRecordData.counter;

        ArrayMap<String, String> trainingColMap = new ArrayMap<>();
        trainingColMap.put("current", String.valueOf(newRecordData.counter));
        trainingColMap.put("status", String.valueOf(AppTrainingDb.getInstance().getStatus(mTrInfoData)));
        MyTimeManager timeManager = new MyTimeManager(this);
        MyTimeManager.TimeHolder timeHolder = new MyTimeManager.TimeHolder();
        // The next time is computed from the previous scheduled start, not from the current time.
        timeHolder.StartTime = mTrInfoData.nextRecordTime;
        timeHolder.Repeat = timeManager.getRepeat(mTrInfoData.alarmRepeat);
        timeHolder.Duration = mTrInfoData.duration;
        // alarmRepeatDetail must be non-null. An empty string splits into one empty element, not
        // into an empty list.
        String[] repeatDetail = mTrInfoData.alarmRepeatDetail.split(",");
        timeHolder.RepeatDetail = new ArrayList<>();
        Collections.addAll(timeHolder.RepeatDetail, repeatDetail);
        trainingColMap
                .put("nextRecordTime",
                        String.valueOf(MyTimeManager.getNextStartDate(timeHolder).getTime()));

        // The row is found by the intent's name, user and grade, not by the fields of mTrInfoData.
        AppTrainingDb.getInstance().updateTableRow("TrainingInfo", mTrInfoKeys, trainingColMap);
    }

    /**
     * Calibrate posted views with the real stored data, not only at the beginning point of this
     * interface.
     */
    private void updatePostViews() {
        mName.setText(mTrInfoData.name);
        mUser.setText(mTrInfoData.user);
        mGrade.setText(String.valueOf(mTrInfoData.grade));

        mToday.setText(MyUtils.getTimeStr("yyyy年M月d日 HH:mm:ss", Calendar.getInstance().getTime()));
    }

    /**
     * Get newly querying result from local database.
     */
    private void updateValuesFromDb() {
        mTrInfoData = AppTrainingDb.getInstance().queryOneTrInfoData(mTrInfoKeys);
        // This is null when the training has no record yet, and onCreate and commitRecorderInfo
        // both rely on that.
        mMaxCountedRecordData = DbRecorderHelper
                .getMaxCounterRecord(mTrInfoKeys.get("name"), mTrInfoKeys.get("user"),
                        mTrInfoKeys.get("grade"));
    }
}
