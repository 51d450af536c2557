/*
 * Screen for entering a new training record or editing an existing one, chosen by whether the
 * launching intent carries a "TrainingInfo" extra. onCreate registers each form field with a
 * DataTrInfoHolder keyed by its database column name, then prefills the fields when editing.
 * Picker-style fields open dialogs on touch, and those dialogs write their results back through
 * the holder. Commit checks the required fields, resolves the typed address through
 * MyBaiDuMapManager, and then in the async callback builds a DataTrainingInfo and stores it
 * through AppTrainingDb. After a successful store the screen finishes.
 */
package com.gardelia.trainingrecorder;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import utils.MyBaiDuMapManager;
import utils.MyUtils;

public class ActivityAddTraining extends AppCompatActivity
        implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener {

    /**
     * Maps column names such as "name" or "startTime" to their editor, spinner and tip label;
     * every other method reads and writes the form only through it.
     */
    private DataTrInfoHolder mTrInfoHolder;
    /**
     * Kept so prefillViews can relabel it in edit mode.
     */
    private Button mButtonCommit = null;
    /**
     * Held so the anonymous callbacks in tryCommitTrainingInfo and showAddressListDialog can
     * finish this screen.
     */
    private Activity mActivity = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because binding looks views up by id.
        setContentView(R.layout.activity_add_training);
        bindViews();
        // prefillViews relies on the holder and mButtonCommit that bindViews creates, so the two
        // calls must stay in this order.
        prefillViews();
        mActivity = this;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_commit_button) {
            // The fade animation plays on every press, even when the required-field check then
            // blocks the commit.
            v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_alpha));
            if (isCommitReady()) {
                tryCommitTrainingInfo();
            }
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean bCaptured = false;
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (v.getId() == R.id.add_alarm_start_time) {
                v.requestFocus();
                // Start time defaults to the current clock time; duration defaults to 1:30 (see
                // showTimePickerDialog).
                showTimePickerDialog("startTime", true);
            } else if (v.getId() == R.id.add_duration) {
                v.requestFocus();
                showTimePickerDialog("duration", false);
            } else if (v.getId() == R.id.add_alarm_repeat) {
                v.requestFocus();
                showRepeatListDialog();
            } else if (v.getId() == R.id.add_alarm_repeat_detail) {
                v.requestFocus();
                showRepeatDetail();
            } else if (v.getId() == R.id.add_alarm_next_start_time) {
                v.requestFocus();
                showDatePickerDialog("nextRecordTime");
            }
            bCaptured = true;
        }
        return bCaptured;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        for (String dbName : mTrInfoHolder.getKeySet()) {
            if (mTrInfoHolder.getViewId(dbName) == v.getId()) {
                mTrInfoHolder.highlightTip(dbName, hasFocus);
            } else {
                mTrInfoHolder.highlightTip(dbName, false);
            }
        }
        // The total is checked for zero so the division below can't throw.
        if (mTrInfoHolder.isInputReady("money") && mTrInfoHolder.isInputReady("total") &&
                mTrInfoHolder.getValueInt("total") != 0) {
            // Integer division drops the remainder: money 900 and total 4 give 225, money 1000 and
            // total 3 give 333.
            int perMoney = mTrInfoHolder.getValueInt("money") / mTrInfoHolder.getValueInt("total");
            mTrInfoHolder.setValue("perMoney", String.valueOf(perMoney));
        }
    }


    // binding UI Views and set roles
    private void bindViews() {
        // The column-name keys registered here are the ones every other method uses, so renaming
        // one means changing its string in every call.
        mTrInfoHolder = new DataTrInfoHolder(MyUtils.getRootView(this));
        // text fields
        mTrInfoHolder.addTrInfoText("name", R.id.add_name, R.id.tips_add_name);
        mTrInfoHolder.addTrInfoText("address", R.id.add_address, R.id.tips_add_address);
        mTrInfoHolder.addTrInfoText("trainingPhone", R.id.add_phone, R.id.tips_add_phone);
        mTrInfoHolder.addTrInfoText("money", R.id.add_money, R.id.tips_add_money);
        mTrInfoHolder.addTrInfoText("total", R.id.add_total, R.id.tips_add_total);
        mTrInfoHolder.addTrInfoText("perMoney", R.id.add_permoney, R.id.tips_add_permoney);
        mTrInfoHolder.addTrInfoText("grade", R.id.add_grade, R.id.tips_add_grade);
        mTrInfoHolder.addTrInfoText("duration", R.id.add_duration, R.id.tips_add_duration);
        // Duration, repeat, repeat detail, start time and next record time are filled by dialogs,
        // so each of their editors gets the touch listener.
        mTrInfoHolder.getEditor("duration").setOnTouchListener(this);
        mTrInfoHolder.addTrInfoText("alarmRepeat", R.id.add_alarm_repeat, R.id.tips_add_alarm_repeat);
        mTrInfoHolder.getEditor("alarmRepeat").setOnTouchListener(this);
        mTrInfoHolder.addTrInfoText("alarmRepeatDetail", R.id.add_alarm_repeat_detail,
                R.id.tips_add_alarm_repeat_detail);
        mTrInfoHolder.getEditor("alarmRepeatDetail").setOnTouchListener(this);
        mTrInfoHolder.addTrInfoText("startTime", R.id.add_alarm_start_time,
                R.id.tips_add_alarm_start_time);
        mTrInfoHolder.getEditor("startTime").setOnTouchListener(this);
        mTrInfoHolder.addTrInfoText("nextRecordTime", R.id.add_alarm_next_start_time,
                R.id.tips_add_alarm_next_start_time);
        mTrInfoHolder.getEditor("nextRecordTime").setOnTouchListener(this);
        mTrInfoHolder.addTrInfoSpinner("user", R.id.add_user, R.id.tips_add_user);
        mTrInfoHolder.addTrInfoSpinner("gender", R.id.add_gender, R.id.tips_add_gender);
        mTrInfoHolder.addTrInfoText("age", R.id.add_age, R.id.tips_add_age);
        mTrInfoHolder.addTrInfoSpinner("classify", R.id.add_classify, R.id.tips_add_classify);
        // spinners
        Spinner spinnerUser = findViewById(R.id.add_user);
        Spinner spinnerGender = findViewById(R.id.add_gender);
        Spinner spinnerClassify = findViewById(R.id.add_classify);
        // Each spinner is backed by a string-array resource; prefillViews looks values up in the
        // same arrays, so the two must stay in step.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.user, R.layout.my_spinner);
        adapter.setDropDownViewResource(R.layout.my_spinner);
        spinnerUser.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this,
                R.array.gender, R.layout.my_spinner);
        adapter.setDropDownViewResource(R.layout.my_spinner);
        spinnerGender.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this,
                R.array.classify, R.layout.my_spinner);
        adapter.setDropDownViewResource(R.layout.my_spinner);
        spinnerClassify.setAdapter(adapter);

        // set focus change listener
        for (String dbName : mTrInfoHolder.getKeySet()) {
            // Spinners get the focus listener too, because they were registered through
            // addTrInfoSpinner.
            mTrInfoHolder.getView(dbName).setOnFocusChangeListener(this);
        }

        // set click listener
        mButtonCommit = findViewById(R.id.add_commit_button);
        mButtonCommit.setOnClickListener(this);
    }


    private void tryCommitTrainingInfo() {
        //preGetLocation
        final MyBaiDuMapManager manager = MyBaiDuMapManager.getInstance();
        manager.getLocationDetail(null, mTrInfoHolder.getValueStr("address"), false,
                new MyBaiDuMapManager.OnSearchedPoiResultListener() {
                    @Override
                    public void onLocationUpdated(ArrayList<MyBaiDuMapManager.BaiDuPoiHolder> holders) {
                        // A null result means the lookup failed; the record is still saved, with
                        // no location and the address as typed.
                        if (holders == null) {
                            Toast.makeText(getApplicationContext(), "获取地址失败!!~~", Toast.LENGTH_LONG).show();
                            if (commitTrainingInfo(null, mTrInfoHolder.getValueStr("address"))) {
                                // finish activity
                                mActivity.finish();
                            }
                        } else {
                            // Candidate positions are keyed by coordinate with their address text
                            // as value, so the dialog can show text and the pick can be mapped
                            // back to a coordinate.
                            ArrayMap<LatLng, String> values = new ArrayMap<>();
                            for (MyBaiDuMapManager.BaiDuPoiHolder holder : holders) {
                                values.put(holder.Position, holder.Address);
                            }
                            showAddressListDialog(values);
                        }
                    }});
    }


    private boolean commitTrainingInfo(String location, String address) {
        // Returns true only when a row was added; callers finish the screen on true and stay open
        // on false, which happens when the duplicate toast is shown.
        boolean bOk = false;
        // get locationData from UI views
        DataTrainingInfo trInfo = new DataTrainingInfo();
        trInfo.name = mTrInfoHolder.getValueStr("name");
        // Writes the chosen address back into its editor, so the form matches what gets stored
        // even when the commit is refused.
        mTrInfoHolder.getEditor("address").setText(address);
        trInfo.address = address;
        trInfo.location = location;
        trInfo.trainingPhone = mTrInfoHolder.getValueStr("trainingPhone");
        trInfo.money = mTrInfoHolder.getValueInt("money");
        trInfo.total = mTrInfoHolder.getValueInt("total");
        // A total of zero or less is stored as 1, so the next line always divides and perMoney
        // equals money in that case.
        trInfo.total = trInfo.total <= 0 ? 1 : trInfo.total;
        trInfo.perMoney = trInfo.total > 0 ? (trInfo.money / trInfo.total) : 0;
        trInfo.grade = mTrInfoHolder.getValueInt("grade");
        trInfo.duration = MyUtils.getDurationMs(mTrInfoHolder.getValueStr("duration"));
        trInfo.alarmRepeat = mTrInfoHolder.getValueStr("alarmRepeat");
        trInfo.alarmRepeatDetail = mTrInfoHolder.getValueStr("alarmRepeatDetail");
        trInfo.startTime = MyUtils.getDurationMs(mTrInfoHolder.getValueStr("startTime"));
        // The day text is parsed at local midnight with the same "yyyy年M月d日" pattern that
        // showDatePickerDialog writes and prefillViews formats; all three must agree or parsing
        // fails.
        trInfo.nextRecordTime = MyUtils.getDateTime("yyyy年M月d日", mTrInfoHolder.getValueStr("nextRecordTime")).getTime();
        // Adds the value getDurationMs gives for the start-time text, moving the next record time
        // from midnight to the chosen time of day on that date.
        trInfo.nextRecordTime += MyUtils.getDurationMs(mTrInfoHolder.getValueStr("startTime"));
        trInfo.user = mTrInfoHolder.getValueStr("user");
        trInfo.gender = mTrInfoHolder.getValueStr("gender");
        trInfo.age = mTrInfoHolder.getValueInt("age");
        trInfo.classify = mTrInfoHolder.getValueStr("classify");
        // Registration time is the current time in epoch milliseconds.
        trInfo.registerDate = Calendar.getInstance().getTime().getTime();
        trInfo.hostPhone = AppTrainingDb.getInstance().pTelephonyManager.getLine1Number();
        // check if this item is just edited
        Bundle extrasData = this.getIntent().getExtras();
        // A non-null extras bundle means edit mode: the old row is removed and the edited record
        // is added in its place.
        if (extrasData != null) {
            DataTrainingInfo oldInfo = (DataTrainingInfo) extrasData.getSerializable("TrainingInfo");
            // name, user and grade form the record's key here and in isDuplicateTr.
            ArrayMap<String, String> condition = new ArrayMap<>();
            assert oldInfo != null;
            condition.put("user", oldInfo.user);
            condition.put("grade", String.valueOf(oldInfo.grade));
            condition.put("name", oldInfo.name);
            // Keeps the old counter so editing doesn't reset it.
            trInfo.counter = oldInfo.counter;
            AppTrainingDb.getInstance().deleteTableRow("TrainingInfo", condition);
            // update recorder data table
            if (!isDuplicateTr(trInfo.name, trInfo.user, String.valueOf(trInfo.grade))) {
                ArrayMap<String, String> trInfoNew = new ArrayMap<>();
                trInfoNew.put("name", trInfo.name);
                trInfoNew.put("user", trInfo.user);
                trInfoNew.put("grade", String.valueOf(trInfo.grade));
                AppTrainingDb.getInstance().updateTableRow("Recorder", condition, trInfoNew);
            }
        }

        // Status is derived from the filled record, so it must be computed after every other field
        // is set.
        trInfo.status = AppTrainingDb.getInstance().getStatus(trInfo);
        // check for duplicate trInfo
        if (extrasData != null || !isDuplicateTr(trInfo.name, trInfo.user, String.valueOf(trInfo.grade))) {
            AppTrainingDb.getInstance().addTrainingInfo(trInfo);
            bOk = true;
        } else {
            Toast duplicate = Toast.makeText(this, R.string.note_duplicate_tr, Toast.LENGTH_SHORT);
            duplicate.setGravity(Gravity.CENTER, 0, 0);
            duplicate.show();
        }
        return bOk;
    }


    private boolean isCommitReady() {
        // Every required field is checked rather than stopping at the first failure, so every
        // missing field gets its warning tip and appears in one toast.
        boolean bOk = false;
        StringBuilder sb = new StringBuilder();
        for (String dbName : AppTrainingDb.getInstance().pRequestedTrInfoInputFields) {
            if (!mTrInfoHolder.isInputReady(dbName)) {
                // The label text of each missing field's tip is collected, followed by a comma;
                // two misses give "A,B," before the trailing comma is trimmed.
                sb.append(mTrInfoHolder.getTipName(dbName).getText().toString()).append(",");
                mTrInfoHolder.warningTip(dbName);
            }
        }
        if (sb.length() > 0) {
            // Removes the trailing comma left by the loop above.
            sb.deleteCharAt(sb.length() - 1);
            Toast unReadyAlert = Toast.makeText(this,
                    sb.append("  需补全 :)").append("\n\n 补全其它信息获得更好的体验哦 ~！").toString(), Toast.LENGTH_SHORT);
            unReadyAlert.setGravity(Gravity.CENTER, 0, 0);
            unReadyAlert.show();
        } else {
            bOk = true;
        }
        return bOk;
    }


    /**
     * Returns true when a stored TrainingInfo row has the same name, user and grade; grade is
     * compared as its string form.
     */
    private boolean isDuplicateTr(String name, String user, String grade) {
        ArrayMap<String, String> args = new ArrayMap<>();
        args.put("name", name);
        args.put("user", user);
        args.put("grade", grade);
        DataTrainingInfo trInfo = AppTrainingDb.getInstance().queryOneTrInfoData(args);
        return trInfo != null;
    }


    // for edit mode prefill trainingInfo with selected trInfo values
    private void prefillViews() {
        // Without extras or without a "TrainingInfo" entry the form stays empty and the button
        // keeps its default label.
        Bundle extrasData = this.getIntent().getExtras();
        if (extrasData != null) {
            DataTrainingInfo trInfo = (DataTrainingInfo) extrasData.getSerializable("TrainingInfo");
            if (trInfo != null) {
                mTrInfoHolder.setValue("name", trInfo.name);
                mTrInfoHolder.setValue("address", trInfo.address);
                mTrInfoHolder.setValue("trainingPhone", trInfo.trainingPhone);
                mTrInfoHolder.setValue("money", String.valueOf(trInfo.money));
                mTrInfoHolder.setValue("total", String.valueOf(trInfo.total));
                mTrInfoHolder.setValue("perMoney", String.valueOf(trInfo.perMoney));
                mTrInfoHolder.setValue("grade", String.valueOf(trInfo.grade));
                // Duration and start time are stored as numbers and turned back into text with
                // getStrFromDuration, the reverse of the getDurationMs call in commitTrainingInfo.
                mTrInfoHolder.setValue("duration", MyUtils.getStrFromDuration(trInfo.duration));
                mTrInfoHolder.setValue("alarmRepeat", trInfo.alarmRepeat);
                mTrInfoHolder.setValue("alarmRepeatDetail", trInfo.alarmRepeatDetail);
                mTrInfoHolder.setValue("startTime", MyUtils.getStrFromDuration(trInfo.startTime));
                mTrInfoHolder.setValue("nextRecordTime", MyUtils.getTimeStr("yyyy年M月d日", trInfo.nextRecordTime));
                mTrInfoHolder.setValue("age", String.valueOf(trInfo.age));
                // Spinner positions are found by looking up the stored text in the same resource
                // arrays the adapters in bindViews use.
                String[] choicesUser = getResources().getStringArray(R.array.user);
                String[] choicesGender = getResources().getStringArray(R.array.gender);
                String[] choicesClassify = getResources().getStringArray(R.array.classify);
                mTrInfoHolder.setSpinner("user", MyUtils.indexOf(choicesUser, trInfo.user));
                mTrInfoHolder.setSpinner("gender", MyUtils.indexOf(choicesGender, trInfo.gender));
                mTrInfoHolder.setSpinner("classify", MyUtils.indexOf(choicesClassify, trInfo.classify));

                // The changed label is the only visible sign of edit mode besides the filled
                // fields.
                mButtonCommit.setText(getString(R.string.recorder_tr_detail_edit));
            }
        }
    }


    //=============================== dialogs ===================================================//

    // show address chosen list dialogs
    private void showAddressListDialog(final ArrayMap<LatLng, String> values) {
        // A null map shows nothing, so the screen stays open without committing.
        if (values != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final String[] items = new String[values.size()];
            // Items follow the map's own order, so a pick's position in the list lines up with the
            // string in items.
            for (int i = 0; i < values.size(); i++) {
                items[i] = values.valueAt(i);
            }
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The coordinate is found again from the picked address text, then turned into
                    // the location string stored with the record.
                    LatLng coord = MyUtils.getKeyFromValue(values, items[which]);
                    String location = MyUtils.getStrFromLocation(coord);
                    // The picked address replaces the typed one, both in the stored record and in
                    // the address editor.
                    if (commitTrainingInfo(location, items[which])) {
                        // finish activity
                        mActivity.finish();
                    }
                }
            });
            builder.show();
        }
    }


    // show date picker dialog
    private void showDatePickerDialog(final String dbName) {
        // Only a positive button is set, so dismissing the dialog leaves the field unchanged.
        final DatePicker picker = new DatePicker(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(picker);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DatePicker months start at zero, as GregorianCalendar months do, so the month
                // passes straight through; hour and minute are zero, giving local midnight.
                java.util.Date date = new GregorianCalendar(picker.getYear(),
                        picker.getMonth(), picker.getDayOfMonth(), 0, 0).getTime();
                // The "yyyy年M月d日" pattern must match the one commitTrainingInfo parses.
                mTrInfoHolder.setValue(dbName, MyUtils.getTimeStr("yyyy年M月d日", date.getTime()));
            }
        });
        builder.show();
    }


    // show repeat detailed dialog
    private void showRepeatDetail() {
        // The detail dialog depends on the repeat kind already chosen, compared with the localized
        // repeat strings.
        String repeat = mTrInfoHolder.getValueStr("alarmRepeat");
        // Text input is switched on first; the daily branch and the fallback turn it off again.
        mTrInfoHolder.getEditor("alarmRepeatDetail").setInputType(InputType.TYPE_CLASS_TEXT);
        if (repeat.equals(getString(R.string.repeat_month))) {
            showDayInMonthChoiceDialog();
        } else if (repeat.equals(getString(R.string.repeat_week))) {
            showWeekDayChoiceDialog();
        } else if (repeat.equals(getString(R.string.repeat_year))) {
            showDatePickerDialog("alarmRepeatDetail");
        } else if (repeat.equals(getString(R.string.repeat_day))) {
            // A daily repeat needs no detail, so the field just repeats the daily label and is
            // made non-editable.
            mTrInfoHolder.setValue("alarmRepeatDetail", getString(R.string.repeat_day));
            mTrInfoHolder.getEditor("alarmRepeatDetail").setInputType(InputType.TYPE_NULL);
        } else {
            // With no repeat kind chosen, or one not matched above, the detail field stays
            // read-only and unchanged.
            mTrInfoHolder.getEditor("alarmRepeatDetail").setInputType(InputType.TYPE_NULL);
        }
    }


    // show time picker dialog
    private void showTimePickerDialog(final String dbName, boolean useCurrentTime) {
        final TimePicker timePicker = new TimePicker(this);
        // 24-hour mode keeps the picker in line with the "HH:mm:ss" text written below.
        timePicker.setIs24HourView(true);
        if (useCurrentTime) {
            timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(Calendar.getInstance().get(Calendar.MINUTE));
        } else {
            // set default duration time as 1h 30m
            timePicker.setCurrentHour(1);
            timePicker.setCurrentMinute(30);
        }
        // A value already in the field overrides both defaults, so reopening the dialog starts
        // from what was picked before.
        if (mTrInfoHolder.getValueStr(dbName).length() > 0) {
            // Parsed with the same "HH:mm:ss" pattern the positive button writes, so the round
            // trip keeps hour and minute.
            java.util.Date time = MyUtils.getDateTime("HH:mm:ss", mTrInfoHolder.getValueStr(dbName));
            timePicker.setCurrentHour(time.getHours());
            timePicker.setCurrentMinute(time.getMinutes());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(timePicker);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Seconds are always zero; 1 hour 30 minutes is written as "01:30:00".
                Time time = new Time(timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                mTrInfoHolder.setValue(dbName, MyUtils.getTimeStr("HH:mm:ss", time));
            }
        });
        builder.show();
    }


    // show repeat list dialog
    private void showRepeatListDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Repeat choices come from a resource array; showRepeatDetail compares the picked text
        // with separate string resources, so the two sets must match.
        final String[] items = getResources().getStringArray(R.array.alarm_repeat);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mTrInfoHolder.setValue("alarmRepeat", items[which]);
            }
        });
        builder.show();
    }


    // multiple day of month choice
    private void showDayInMonthChoiceDialog() {
        // Checked days are collected in click order, not numeric order: checking 15 and then 3
        // gives "15,3".
        final ArrayList<String> choices = new ArrayList<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The entries are the strings "1" through "31", and every entry starts unchecked whatever
        // the field already holds.
        final String[] items = new String[31];
        final boolean[] states = new boolean[items.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(i + 1);
            states[i] = false;
        }
        builder.setMultiChoiceItems(items, states, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    choices.add(items[which]);
                } else {
                    // An unchecked day is removed by finding its position in the current picked
                    // list.
                    choices.remove(MyUtils.indexOf(choices.toArray(new String[0]), items[which]));
                }
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuilder sb = new StringBuilder();
                for (String item : choices) {
                    sb.append(item).append(",");
                }
                // Confirming with nothing checked leaves the existing detail value as it was.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                    mTrInfoHolder.setValue("alarmRepeatDetail", sb.toString());
                }
            }
        });
        builder.show();
    }


    // multiple week day choice
    private void showWeekDayChoiceDialog() {
        // Week days are collected in click order, so the saved detail lists them in the order they
        // were checked.
        final ArrayList<String> choices = new ArrayList<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] items = getResources().getStringArray(R.array.week);
        final boolean[] states = new boolean[items.length];
        for (int i = 0; i < items.length; i++) {
            states[i] = false;
        }
        builder.setMultiChoiceItems(items, states, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    choices.add(items[which]);
                } else {
                    if (choices.size() > 0) {
                        // Removing by value drops the first matching entry; each day can appear
                        // only once, because the dialog lets a day be checked again only after it
                        // is unchecked.
                        choices.remove(items[which]);
                    }
                }
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuilder sb = new StringBuilder();
                for (String item : choices) {
                    sb.append(item).append(",");
                }
                // As with the month dialog, an empty selection leaves the field untouched.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                    mTrInfoHolder.setValue("alarmRepeatDetail", sb.toString());
                }
            }
        });
        builder.show();
    }

}
