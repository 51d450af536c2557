/*
 * Lets the user add, change or delete one training record for the training passed in through the
 * intent. The form's fields are registered by key in a DataTrInfoHolder. onCreate wires the form,
 * then loads the highest-counter record of that training into it, and tapping a row in the history
 * list refills the form. Commit and remove work from m_currentFilledKeys, which holds the user,
 * name, grade and counter of the record last loaded or written and acts as that row's key in the
 * Recorder table. Each successful write reloads the list and copies the largest remaining counter
 * into the TrainingInfo row's current value.
 */
package com.gardelia.trainingrecorder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import utils.MyEmoji;
import utils.MyUtils;

/**
 * One activity listens for clicks, focus changes, touches and history-row clicks, and each handler
 * tells its sources apart by view id.
 */
public class ActivityRecorderEditor extends AppCompatActivity implements
        View.OnClickListener,
        View.OnFocusChangeListener,
        View.OnTouchListener,
        AdapterView.OnItemClickListener {

    /**
     * These are the three action buttons: add a new record, replace the loaded one, or delete it.
     */
    private Button m_buttonAdd = null;
    private Button m_buttonChange = null;
    private Button m_buttonRemove = null;

    /**
     * These hold the distinct training names and grades read from the Recorder table. They are
     * added to the name and grade spinners in the same order, so an index in these lists is also a
     * spinner position.
     */
    private ArrayList<String> m_trNameListArray = null;
    private ArrayList<String> m_gradeListArray = null;

    private ListView m_list = null;
    private FgRecorderHistoryListAdapter m_listAdapter = null;

    /**
     * This is the training read from the intent extras. It stays null when there are no extras,
     * and then the history list and the name and grade spinners are never set up.
     */
    private DataTrainingInfo m_trInfodata = null;

    /**
     * These are the key columns (user, name, grade, counter) of the record the form was last
     * filled from or committed. The map is null after a delete, which blocks another delete until
     * a record is loaded again.
     */
    private ArrayMap<String, String> m_currentFilledKeys = null;
    /**
     * This is the record the form was last filled from. commitRecorder refuses to write while it
     * is null, and it overwrites this object with the form values.
     */
    private DataRecorder m_currentFilledData = null;
    /**
     * Maps each field key to its editor view and its tip label.
     */
    private DataTrInfoHolder m_recorderInfoHolder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder_editor);

        // bindViews must run first because prefillViews fills the holder that bindViews creates.
        bindViews();
        prefillViews();
    }

    private void bindViews() {

        // Every key registered here is read back through getValueStr, getValueInt, setValue and
        // setSpinner, so the key strings must match those used in the rest of the class.
        m_recorderInfoHolder = new DataTrInfoHolder(MyUtils.getRootView(this));
        m_recorderInfoHolder.addTrInfoSpinner("user", R.id.recorder_editor_user, R.id.tips_recorder_editor_user);
        m_recorderInfoHolder.addTrInfoSpinner("name", R.id.recorder_editor_tr_name, R.id.tips_recorder_editor_tr_name);
        m_recorderInfoHolder.addTrInfoSpinner("grade", R.id.recorder_editor_grade, R.id.tips_recorder_editor_grade);

        // The user, classify and comment spinners take fixed resource arrays. The name and grade
        // spinners are filled from the database in prefillViews.
        Spinner spinner = findViewById(R.id.recorder_editor_user);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.user, R.layout.my_spinner);
        adapter.setDropDownViewResource(R.layout.my_spinner);
        spinner.setAdapter(adapter);

        m_recorderInfoHolder.addTrInfoText("counter", R.id.recorder_editor_counter, R.id.tips_recorder_editor_counter);
        m_recorderInfoHolder.addTrInfoText("date", R.id.recorder_editor_date, R.id.tips_recorder_editor_date);
        // The date and guard fields are edited through dialogs opened in onTouch rather than by
        // typing.
        m_recorderInfoHolder.getEditor("date").setOnTouchListener(this);
        m_recorderInfoHolder.addTrInfoSpinner("comment", R.id.recorder_editor_comment, R.id.tips_recorder_editor_comment);
        m_recorderInfoHolder.addTrInfoSpinner("classify", R.id.recorder_editor_classify, R.id.tips_recorder_editor_classify);

        m_recorderInfoHolder.addTrInfoText("guard", R.id.recorder_editor_guard, R.id.tips_recorder_editor_guard);
        m_recorderInfoHolder.getEditor("guard").setOnTouchListener(this);

        m_recorderInfoHolder.addTrInfoText("realDuration", R.id.recorder_editor_realtime, R.id.tips_recorder_editor_realtime);

        Spinner spinner2 = findViewById(R.id.recorder_editor_classify);
        Spinner spinner3 = findViewById(R.id.recorder_editor_comment);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.classify, R.layout.my_spinner);
        adapter2.setDropDownViewResource(R.layout.my_spinner);
        spinner2.setAdapter(adapter2);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(this, R.array.recorder_comment, R.layout.my_spinner);
        adapter3.setDropDownViewResource(R.layout.my_spinner);
        spinner3.setAdapter(adapter3);

        // 改变 tips 前面文字的颜色
        for (String key : m_recorderInfoHolder.getKeySet()) {
            // This runs after all keys are registered, so every field, including date and guard,
            // drives the highlight of its own tip.
            m_recorderInfoHolder.getView(key).setOnFocusChangeListener(this);
        }

        m_buttonAdd = findViewById(R.id.recorder_editor_commit_new_button);
        m_buttonAdd.setOnClickListener(this);
        m_buttonChange = findViewById(R.id.recorder_editor_commit_change_button);
        m_buttonChange.setOnClickListener(this);
        m_buttonRemove = findViewById(R.id.recorder_editor_remove_button);
        m_buttonRemove.setOnClickListener(this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only the focused field's tip is highlighted and every other tip is cleared. Losing focus
        // (hasFocus false) clears the owner's tip too.
        for (String key : m_recorderInfoHolder.getKeySet()) {
            if (m_recorderInfoHolder.getViewId(key) == view.getId()) {
                // 用当前的焦点的状态来指定文字的颜色
                m_recorderInfoHolder.highlightTip(key, hasFocus);
            } else {
                m_recorderInfoHolder.highlightTip(key, false);
            }
        }
    }

    /**
     * Each button plays the same fade animation. Then the change button replaces the loaded
     * record, the add button inserts a new one, and the remove button asks before deleting.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.recorder_editor_commit_change_button) {
            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_alpha));
            commitRecorder(true);
        } else if (view.getId() == R.id.recorder_editor_commit_new_button) {
            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_alpha));
            commitRecorder(false);
        } else if (view.getId() == R.id.recorder_editor_remove_button) {
            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_alpha));
            deleteRecorder();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is the header view added in prefillViews, so only data rows are read.
        if (position > 0) {
            // The record is rebuilt from the row's displayed texts, so each text must parse. Grade
            // and counter are read as integers, and the date in the same yyyy年M月d日 pattern that
            // fillRecorderInfo writes. The duration is a decimal multiplied by
            // MyUtils.getAnHourMs(), the inverse of the division in fillRecorderInfo.
            DataRecorder recorder = new DataRecorder();
            recorder.user = (String) ((TextView) view.findViewById(R.id.recorder_list_user)).getText();
            recorder.trainingName = (String) ((TextView) view.findViewById(R.id.recorder_list_tr_name)).getText();
            recorder.grade = Integer.valueOf((String) ((TextView) view.findViewById(R.id.recorder_list_grade)).getText());
            recorder.counter = Integer.valueOf((String) ((TextView) view.findViewById(R.id.recorder_list_counter)).getText());
            recorder.date = MyUtils.getDateTime("yyyy年M月d日", (String) ((TextView) view.findViewById(R.id.recorder_list_commit_time)).getText()).getTime();
            recorder.comment = (String) ((TextView) view.findViewById(R.id.recorder_list_comment)).getText();
            recorder.classify = (String) ((TextView) view.findViewById(R.id.recorder_list_classify)).getText();
            recorder.guard = (String) ((TextView) view.findViewById(R.id.recorder_list_guard)).getText();
            recorder.realDuration = (long) (Float.parseFloat((String) ((TextView) view.findViewById(R.id.recorder_list_duration)).getText()) * MyUtils.getAnHourMs());
            // Filling the form also makes this row the one that change and remove act on.
            fillRecorderInfo(recorder);
        }
    }

    /**
     * Only ACTION_UP is consumed; other actions return false and go on to the view's default
     * handling. The listener is set only on the date and guard fields. On release it focuses the
     * field, which highlights its tip, then opens the matching dialog.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        boolean consume = true;
        int action = motionEvent.getActionMasked();

        switch (action) {

            case MotionEvent.ACTION_UP:
                if (view.getId() == R.id.recorder_editor_guard) {
                    view.requestFocus();
                    showGuardChoiceDialog();
                } else if (view.getId() == R.id.recorder_editor_date) {
                    view.requestFocus();
                    showCalendarPickerDialog("date");
                }
                break;

            default:
                consume = false;
                break;
        }

        return consume;
    }

    private void prefillViews() {

        // Without extras nothing is loaded, m_trInfodata stays null and the form stays empty.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {

            // The extra must be a DataTrainingInfo stored as Serializable under "TrainingInfo".
            // Its name, user and grade select the record with the highest counter, which is shown
            // first.
            m_trInfodata = (DataTrainingInfo) bundle.getSerializable("TrainingInfo");
            DataRecorder lastRecorder = DbRecorderHelper.getMaxCounterRecord(m_trInfodata.name, m_trInfodata.user, String.valueOf(m_trInfodata.grade));

            // load name list & grade lists from recorder database
            m_trNameListArray = DbRecorderHelper.getDistinctRows("name");
            m_gradeListArray = DbRecorderHelper.getDistinctRows("grade");

            Spinner spinner;
            spinner = findViewById(R.id.recorder_editor_tr_name);
            Spinner spinner2 = findViewById(R.id.recorder_editor_grade);

            // Items are added in list order, so spinner positions equal indexes into
            // m_trNameListArray and m_gradeListArray, which fillRecorderInfo relies on.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_spinner);
            adapter.setDropDownViewResource(R.layout.my_spinner);
            for (String trName : m_trNameListArray) {
                adapter.add(trName);
            }
            spinner.setAdapter(adapter);

            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.my_spinner);
            adapter2.setDropDownViewResource(R.layout.my_spinner);
            for (String grade : m_gradeListArray) {
                adapter2.add(grade);
            }
            spinner2.setAdapter(adapter2);

            m_list = MyUtils.getRootView(this).findViewById(R.id.recorder_editor_history_list);
            m_listAdapter = new FgRecorderHistoryListAdapter(this, m_trInfodata);
            // The header is added before setAdapter and takes list position 0, which onItemClick
            // skips.
            View myHead = LayoutInflater.from(this).inflate(R.layout.recorder_history_list_items_header, null);
            m_list.addHeaderView(myHead);
            m_list.setAdapter(m_listAdapter);
            m_list.setOnItemClickListener(this);

            // Nothing is filled when the training has no record yet, because fillRecorderInfo
            // ignores a null record.
            fillRecorderInfo(lastRecorder);
        }
    }

    /**
     * Puts a record into the form and makes it the current one. Each spinner is set by looking up
     * the record's value in the array that feeds that spinner, and text fields are set directly.
     * It does nothing if the holder or the record is null.
     */
    private void fillRecorderInfo(DataRecorder lastRecorder) {

        if (m_recorderInfoHolder != null && lastRecorder != null) {

            String user[] = getResources().getStringArray(R.array.user);
            m_recorderInfoHolder.setSpinner("user", MyUtils.indexOf(user, lastRecorder.user));
            m_recorderInfoHolder.setSpinner("name", MyUtils.indexOf(m_trNameListArray.toArray(new String[]{}), lastRecorder.trainingName));
            m_recorderInfoHolder.setSpinner("grade", MyUtils.indexOf(m_gradeListArray.toArray(new String[]{}), String.valueOf(lastRecorder.grade)));
            m_recorderInfoHolder.setValue("counter", String.valueOf(lastRecorder.counter));
            m_recorderInfoHolder.setValue("date", MyUtils.getTimeStr("yyyy年M月d日", lastRecorder.date));

            m_recorderInfoHolder.setSpinner("comment", MyUtils.indexOf(getResources().getStringArray(R.array.recorder_comment), lastRecorder.comment));
            m_recorderInfoHolder.setSpinner("classify", MyUtils.indexOf(getResources().getStringArray(R.array.classify), lastRecorder.classify));

            m_recorderInfoHolder.setValue("guard", lastRecorder.guard);
            // The duration is stored in milliseconds and shown divided by MyUtils.getAnHourMs()
            // with one decimal. A duration of 1.5 times that value shows as "1.5", and a blank
            // record shows "0.0".
            m_recorderInfoHolder.setValue("realDuration", String.format("%.1f", (lastRecorder.realDuration * 1.0f / MyUtils.getAnHourMs())));

            // The key map is built from the record itself, not read back from the form, so it
            // names the row the record came from.
            m_currentFilledKeys = new ArrayMap<String, String>();
            m_currentFilledKeys.put("user", lastRecorder.user);
            m_currentFilledKeys.put("name", lastRecorder.trainingName);
            m_currentFilledKeys.put("grade", String.valueOf(lastRecorder.grade));
            m_currentFilledKeys.put("counter", String.valueOf(lastRecorder.counter));

            m_currentFilledData = lastRecorder;
        }
    }

    /**
     * Validates the form, then writes it either as a new row or as a replacement for the loaded
     * row; isChange true means the old row is deleted before the insert. Nothing happens without a
     * loaded record. Nothing happens either when the selected training is missing, in which case
     * isTrainingInfoExist shows an alert.
     */
    private void commitRecorder(boolean isChange) {

        // if training info is not exist, forbid commit or change
        if (m_currentFilledData != null && isTrainingInfoExist() == true) {

            // Checks run in order: counter not zero, duration not empty, counter not above the
            // total of the training selected above, which is the one written.
            int total = AppTrainingDb.getInstance().queryOneTrInfoData(selectedTrainingKeys()).total;
            // Take a training whose total is 10. A counter of 0 stops at the first message, an
            // empty duration stops at the second, and a counter of 12 stops at the third with
            // "不能超过 10".
            if ( m_recorderInfoHolder.getValueInt("counter") == 0 ) {
                StringBuilder stemp = new StringBuilder();
                stemp.append(getResources().getString(R.string.recorder_list_counter));
                stemp.append(" 不能为 0 哦！~~");
                Toast.makeText(this, stemp.toString(), Toast.LENGTH_SHORT).show();
            } else if (m_recorderInfoHolder.getValueStr("realDuration").length() == 0) {
                StringBuilder stemp = new StringBuilder();
                stemp.append("时长");
                stemp.append(" 不能为 0 哦！~~");
                Toast.makeText(this, stemp.toString(), Toast.LENGTH_SHORT).show();
            } else if (m_recorderInfoHolder.getValueInt("counter") > total) {
                StringBuilder stemp = new StringBuilder();
                stemp.append(getResources().getString(R.string.recorder_list_counter));
                stemp.append(" 不能超过 ");
                stemp.append(total);
                stemp.append(" 哦！~~");
                Toast.makeText(this, stemp.toString(), Toast.LENGTH_SHORT).show();
            } else {

                // The old key is copied from m_currentFilledData before updateCurrentFilledData
                // overwrites that object. It is the row a change deletes.
                ArrayMap<String, String> check = new ArrayMap<String, String>();
                check.put("user", m_currentFilledData.user);
                check.put("name", m_currentFilledData.trainingName);
                check.put("grade", String.valueOf(m_currentFilledData.grade));
                check.put("counter", String.valueOf(m_currentFilledData.counter));

                // update current filled data
                updateCurrentFilledData();

                // Adding is refused when a row with the new user, name, grade and counter already
                // exists. A change deletes the old row first, so it may keep its own key, but not
                // take another record's.
                if ((isChange == false || m_currentFilledKeys.equals(check) == false) && // add new, or change to another key
                        AppTrainingDb.getInstance().isRowExist("Recorder", m_currentFilledKeys, null) == true) {
                    // this row is exist, and can't be added again
                    Toast.makeText(this, "重复记录 ~~！", Toast.LENGTH_SHORT).show();
                } else {
                    // If only the comment changes, the key stays equal to check, so the duplicate
                    // test is skipped and the row is deleted and added back with the new values.
                    if (isChange == true) {
                        // remove last data
                        AppTrainingDb.getInstance().deleteTableRow("Recorder", check);
                    }
                    // addRecorder receives the form values now held in m_currentFilledData, which
                    // stays the current record for later changes.
                    AppTrainingDb.getInstance().addRecorder(m_currentFilledData);
                    updateRecorderListAndTrInfo(m_currentFilledData);
                }
            }
        }
    }

    /**
     * Deletes the row keyed by m_currentFilledKeys after a confirmation dialog. These keys come
     * from the record last loaded or committed, not from unsaved edits in the form. No dialog
     * appears when that row is not in the Recorder table.
     */
    private void deleteRecorder() {

        // if training info is not exist, forbid delete
        if (m_currentFilledKeys != null && isTrainingInfoExist() == true) {

            if (AppTrainingDb.getInstance().isRowExist("Recorder", m_currentFilledKeys, null) == true) {
                // AlertDialog 表示警告，提示的 Dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(MyEmoji.U_ALERT);
                StringBuilder msg = new StringBuilder("您确认要删除吗？ \n\n");

                builder.setMessage(msg.toString());
                // 点击事件
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list and TrainingInfo are refreshed with the deleted record's
                        // training before the form is replaced by a blank record.
                        AppTrainingDb.getInstance().deleteTableRow("Recorder", m_currentFilledKeys);

                        updateRecorderListAndTrInfo(m_currentFilledData);
                        DataRecorder lastRecorder = new DataRecorder();
                        // fillRecorderInfo sets m_currentFilledKeys to a new map for the blank
                        // record, so the next lines clear and drop that map. m_currentFilledData
                        // keeps the blank record.
                        fillRecorderInfo(lastRecorder);
                        m_currentFilledKeys.clear();
                        m_currentFilledKeys = null;
                    }
                });
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                // 显示
                builder.show();
            }
        }
    }

    /**
     * Opens a multi-choice dialog over the guard resource array with nothing checked. On OK it
     * writes the chosen items into the guard field, joined by commas in the order they were
     * checked. For example, checking item B and then item A writes "B,A", and choosing none leaves
     * the field unchanged.
     */
    private void showGuardChoiceDialog() {

        // 存放选中项
        final ArrayList<String> choices = new ArrayList<String>();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String items[] = getResources().getStringArray(R.array.guard);

        boolean[] checks = new boolean[items.length];
        for (int i = 0; i < checks.length; i++) {
            checks[i] = false;
        }

        builder.setMultiChoiceItems(items, checks,
                new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // 点击某一项时的回调
                        if (isChecked == true) {
                            // choices mirrors the checked state, and unchecking removes the first
                            // equal string.
                            choices.add(items[which]);
                        } else {
                            choices.remove(items[which]);
                        }
                    }
                });
        // 设置对话框的按钮 确定
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                StringBuilder guarders = new StringBuilder();
                for (String name : choices) {
                    guarders.append(name + ",");
                }
                if (guarders.length() > 0) {
                    // Drops the trailing comma appended after the last name.
                    guarders.deleteCharAt(guarders.length() - 1);
                    m_recorderInfoHolder.setValue("guard", guarders.toString());
                }
            }
        });

        // 显示对话框
        builder.show();
    }

    /**
     * 根据用户选择，更新当前 Recorder 数据
     */

    private void updateCurrentFilledData() {

        // A record is created only when none is loaded; otherwise the loaded object is overwritten
        // in place.
        if (m_currentFilledData == null) {
            m_currentFilledData = new DataRecorder();
        }

        m_currentFilledData.user = m_recorderInfoHolder.getValueStr("user");
        m_currentFilledData.trainingName = m_recorderInfoHolder.getValueStr("name");
        m_currentFilledData.grade = m_recorderInfoHolder.getValueInt("grade");
        m_currentFilledData.counter = m_recorderInfoHolder.getValueInt("counter");
        // The date text must match the yyyy年M月d日 pattern that fillRecorderInfo and the date picker
        // write.
        m_currentFilledData.date = MyUtils.getDateTime("yyyy年M月d日", m_recorderInfoHolder.getValueStr("date")).getTime();

        m_currentFilledData.comment = m_recorderInfoHolder.getValueStr("comment");
        m_currentFilledData.classify = m_recorderInfoHolder.getValueStr("classify");
        m_currentFilledData.guard = m_recorderInfoHolder.getValueStr("guard");

        if (m_recorderInfoHolder.getValueStr("realDuration") != null) {
            // The duration text is a decimal multiplied by MyUtils.getAnHourMs(). commitRecorder
            // rejects an empty text before calling this method.
            m_currentFilledData.realDuration = (long) (Float.parseFloat(m_recorderInfoHolder.getValueStr("realDuration")) * MyUtils.getAnHourMs());
        }

        // The key map is rebuilt from the new values. commitRecorder compares it with the old key
        // and uses it for the duplicate test.
        m_currentFilledKeys = new ArrayMap<String, String>();
        m_currentFilledKeys.put("user", m_currentFilledData.user);
        m_currentFilledKeys.put("name", m_currentFilledData.trainingName);
        m_currentFilledKeys.put("grade", String.valueOf(m_currentFilledData.grade));
        m_currentFilledKeys.put("counter", String.valueOf(m_currentFilledData.counter));
    }

    /**
     * The user, name and grade selected in the editor, as the keys of that training's row.
     */
    private ArrayMap<String, String> selectedTrainingKeys() {
        // commitRecorder uses these keys both for the existence check and to read the total, so
        // both refer to the same training row.
        ArrayMap<String, String> keys = new ArrayMap<String, String>();
        keys.put("user", m_recorderInfoHolder.getValueStr("user"));
        keys.put("name", m_recorderInfoHolder.getValueStr("name"));
        keys.put("grade", m_recorderInfoHolder.getValueStr("grade"));
        return keys;
    }

        /**
         * Returns whether the TrainingInfo table has a row for the selected user, name and grade.
         * When there is none, it also shows an alert listing those three values, which the OK
         * button only dismisses.
         */
        private boolean isTrainingInfoExist() {

        boolean isExist = true;
        ArrayMap<String, String> check = selectedTrainingKeys();

        if (AppTrainingDb.getInstance().isRowExist("TrainingInfo", check, null) == false) {

            isExist = false;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(MyEmoji.U_ALERT);
            StringBuilder msg = new StringBuilder("课程 \n\n");

            msg.append(getResources().getString(R.string.tr_info_name)).append(":").append(check.get("name")).append("\n");
            msg.append(getResources().getString(R.string.tr_info_user)).append(":").append(check.get("user")).append("\n");
            msg.append(getResources().getString(R.string.tr_info_grade)).append(":").append(check.get("grade")).append("\n");
            msg.append("\n不存在哦 :)");

            builder.setMessage(msg.toString());

            // 点击事件
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            // 显示
            builder.show();
        }

        return isExist;
    }

    /**
     * Reloads the history list, then writes the highest counter still recorded for the given
     * record's training into that TrainingInfo row's current column, if the row exists.
     */
    private void updateRecorderListAndTrInfo(DataRecorder lastRecorder) {

        // update list
        m_listAdapter.updateData();
        m_listAdapter.notifyDataSetChanged();

        // update Training Info
        DataRecorder maxRecorder = DbRecorderHelper.getMaxCounterRecord(lastRecorder.trainingName, lastRecorder.user, String.valueOf(lastRecorder.grade));
        if (maxRecorder == null) {
            // No record is left, so the current counter goes back to 0.
            maxRecorder = new DataRecorder();
            maxRecorder.trainingName = lastRecorder.trainingName;
            maxRecorder.user = lastRecorder.user;
            maxRecorder.grade = lastRecorder.grade;
        }
        if (maxRecorder != null) {
            ArrayMap<String, String> check = new ArrayMap<String, String>();
            check.put("name", maxRecorder.trainingName);
            check.put("user", maxRecorder.user);
            check.put("grade", String.valueOf(maxRecorder.grade));

            if (AppTrainingDb.getInstance().isRowExist("TrainingInfo", check, null) == true) {
                ArrayMap<String, String> now = new ArrayMap<String, String>();
                now.put("current", String.valueOf(maxRecorder.counter));
                AppTrainingDb.getInstance().updateTableRow("TrainingInfo", check, now);
            }
        }
    }

    /**
     * Opens a date picker starting at today and, on OK, writes the chosen date into the field
     * named by name in the yyyy年M月d日 pattern. timestr starts as the field's current text, so
     * pressing OK without moving the picker leaves the field as it was.
     */
    private void showCalendarPickerDialog(final String name) {

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        final StringBuilder timestr = new StringBuilder(m_recorderInfoHolder.getValueStr(name));

        DatePicker datePicker = new DatePicker(this);
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                timestr.delete(0, timestr.length());
                // monthOfYear is zero-based, hence the +1, so a picker value of 0 becomes "1月".
                // Month and day are not zero-padded, which matches the M and d of the pattern.
                timestr.append(year).append("年")
                        .append(String.format("%d", monthOfYear + 1)).append("月")
                        .append(String.format("%d", dayOfMonth)).append("日");
            }
        });

        AlertDialog.Builder datepickerbuilder = new AlertDialog.Builder(this);
        datepickerbuilder.setView(datePicker);
        datePicker.setCalendarViewShown(true);
        datepickerbuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_recorderInfoHolder.setValue(name, timestr.toString());
            }
        });
        datepickerbuilder.show();
    }
}
