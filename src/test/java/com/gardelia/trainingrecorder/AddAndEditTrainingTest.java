/*
 * Drives the add-training screen as a user would. The main list's first row opens the screen,
 * fields are typed or picked through its dialogs, and commit either stores a training or refuses
 * it. Each test starts ActivityMain, follows the intents it fires with follow(), and checks the
 * result on screen and through AppTrainingDb. Dialogs are reached as the latest one Robolectric
 * recorded, so each dialog helper must run right after the tap that opened that dialog.
 */
package com.gardelia.trainingrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Adding a training from the main list's header row, and editing one from its detail page. */
public class AddAndEditTrainingTest extends AppTestBase {
    /**
     * The place the address chooser is expected to list for the typed street 湖墅南路; choosing it
     * sets the stored address.
     */
    private static final String HUSHU_88 = "杭州市拱墅区湖墅南路88号";

    @Test
    public void addsATrainingFromTheHeaderRowThroughEveryPickerAndTheAddressChooser() {
        // The controller is kept so the main screen can be paused and resumed at the end, to show
        // the new row.
        ActivityController<ActivityMain> mainCtl = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = mainCtl.get();
        settle(main);
        ActivityAddTraining add = openAdd(main);

        type(add, R.id.add_name, "钢琴");
        type(add, R.id.add_grade, "3");
        type(add, R.id.add_address, "湖墅南路");
        ((Spinner) add.findViewById(R.id.add_user)).setSelection(1);
        ((Spinner) add.findViewById(R.id.add_gender)).setSelection(1);
        ((Spinner) add.findViewById(R.id.add_classify)).setSelection(1);
        type(add, R.id.add_money, "1000");
        type(add, R.id.add_total, "3");
        // 1000 over 3 lessons: once focus moves to the money field, the per-lesson money reads
        // 333, with the fraction of 333.33 dropped.
        add.findViewById(R.id.add_money).requestFocus();
        assertEquals("333", text(add, R.id.add_permoney));

        touch(add, R.id.add_duration);   // opens at 1:30
        // The picker is searched inside the dialog's own window, not among the activity's views.
        TimePicker tp = find(latestDialog().getWindow().getDecorView(), TimePicker.class);
        assertTrue(tp.is24HourView());
        // Confirming without a change keeps the opening 1:30, written back with seconds.
        clickOk(add);
        assertEquals("01:30:00", text(add, R.id.add_duration));
        touch(add, R.id.add_alarm_start_time);
        tp = find(latestDialog().getWindow().getDecorView(), TimePicker.class);
        // In the 24-hour view the hour runs from 0 to 23, so 18 and 5 read back as 18:05:00.
        tp.setHour(18);
        tp.setMinute(5);
        clickOk(add);
        assertEquals("18:05:00", text(add, R.id.add_alarm_start_time));
        touch(add, R.id.add_alarm_repeat);
        chooseItem(add, "每周");
        assertEquals("每周", text(add, R.id.add_alarm_repeat));
        touch(add, R.id.add_alarm_repeat_detail);
        // Choices are written in the order they are tapped, Wednesday before Monday, not in
        // weekday order.
        chooseItem(add, "星期三");
        chooseItem(add, "星期一");
        clickOk(add);
        assertEquals("星期三,星期一", text(add, R.id.add_alarm_repeat_detail));
        touch(add, R.id.add_alarm_next_start_time);
        // DatePicker months count from 0, so month 11 is December and the field shows 2026年12月21日.
        find(latestDialog().getWindow().getDecorView(), DatePicker.class).updateDate(2026, 11, 21);
        clickOk(add);
        assertEquals("2026年12月21日", text(add, R.id.add_alarm_next_start_time));

        // With every required field set, commit first opens the address chooser, which lists the
        // places found for the typed street, instead of storing at once.
        tap(add, R.id.add_commit_button);
        assertEquals(3, latestDialog().getListView().getCount());   // the places on 湖墅南路
        chooseItem(add, HUSHU_88);
        // Choosing a place stores the training and closes the screen.
        assertTrue(add.isFinishing());

        ArrayList<DataTrainingInfo> all = db().queryTrInfoAll(null);
        assertEquals(1, all.size());
        DataTrainingInfo t = all.get(0);
        // Spinner position 1 gives user 乐乐, gender 女 and classify 乐·艺术. The location is the chosen
        // place's coordinates, and the money fields keep the typed and derived numbers.
        assertEquals("钢琴|乐乐|3|女|乐·艺术|" + HUSHU_88 + "|30.2838,120.159|1000|3|333|每周|星期三,星期一",
                t.name + "|" + t.user + "|" + t.grade + "|" + t.gender + "|" + t.classify + "|" + t.address + "|"
                        + t.location + "|" + t.money + "|" + t.total + "|" + t.perMoney + "|" + t.alarmRepeat + "|"
                        + t.alarmRepeatDetail);
        // 1:30 in milliseconds: 90 × 60,000 = 5,400,000.
        assertEquals(90 * 60000L, t.duration);
        // The next record time joins the picked date and the picked start time.
        assertEquals("2026年12月21日 18:05", utils.MyUtils.getTimeStr("yyyy年M月d日 HH:mm", t.nextRecordTime));

        // The test relies on this pause and resume to see the new training listed.
        mainCtl.pause().resume();
        settle(main);
        ListView list = main.findViewById(R.id.main_list_view);
        // Child 0 is the header row that opens the add screen, so the only stored training is
        // child 1.
        View row = list.getChildAt(1);
        assertEquals("钢琴", ((TextView) row.findViewById(R.id.main_list_tr_name)).getText().toString());
        // The classify icon is matched through the drawable's constant state, which drawables from
        // one resource share.
        assertEquals(main.getDrawable(R.mipmap.yue).getConstantState(),
                row.findViewById(R.id.main_list_tr_classify).getBackground().getConstantState());
    }

    @Test
    public void repeatDetailOpensWhatTheChosenRepeatNeeds() {
        ActivityAddTraining add = openAdd(startMain());
        // Typing the repeat straight into its field is enough for the detail picker to follow it;
        // 每月 opens a list of 31 days.
        type(add, R.id.add_alarm_repeat, "每月");
        touch(add, R.id.add_alarm_repeat_detail);
        assertEquals(31, latestDialog().getListView().getCount());
        // Days are kept in the order tapped, so 15 then 3 gives 15,3.
        chooseItem(add, "15");
        chooseItem(add, "3");
        clickOk(add);
        assertEquals("15,3", text(add, R.id.add_alarm_repeat_detail));

        type(add, R.id.add_alarm_repeat, "每年");
        touch(add, R.id.add_alarm_repeat_detail);
        // For 每年 the detail is a date; month 0 is January, which gives 2027年1月5日.
        find(latestDialog().getWindow().getDecorView(), DatePicker.class).updateDate(2027, 0, 5);
        clickOk(add);
        assertEquals("2027年1月5日", text(add, R.id.add_alarm_repeat_detail));

        type(add, R.id.add_alarm_repeat, "每天");
        touch(add, R.id.add_alarm_repeat_detail);
        // For 每天 no dialog is needed, and the field reads 每天 right after the touch.
        assertEquals("每天", text(add, R.id.add_alarm_repeat_detail));
    }

    @Test
    public void missingRequiredFieldsAreNamedInRedAndNothingIsStored() {
        ActivityAddTraining add = openAdd(startMain());
        // Grade, total, address and repeat are filled; name, start time, duration and repeat
        // detail are left empty.
        type(add, R.id.add_grade, "2");
        type(add, R.id.add_total, "10");
        type(add, R.id.add_address, "湖墅南路");
        type(add, R.id.add_alarm_repeat, "每天");
        tap(add, R.id.add_commit_button);

        // The toast names the missing fields in form order, then asks for them to be completed.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("课程名称,上课时间,每节时长,重复详情  需补全"));
        // Each missing field's tip turns red, while the tips of the filled fields keep another
        // colour.
        int red = add.getResources().getColor(R.color.red);
        for (int tip : new int[] { R.id.tips_add_name, R.id.tips_add_alarm_start_time, R.id.tips_add_duration,
                R.id.tips_add_alarm_repeat_detail }) {
            assertEquals(red, ((TextView) add.findViewById(tip)).getCurrentTextColor());
        }
        for (int tip : new int[] { R.id.tips_add_grade, R.id.tips_add_address, R.id.tips_add_alarm_repeat }) {
            assertFalse(red == ((TextView) add.findViewById(tip)).getCurrentTextColor());
        }
        // A refused commit opens no address chooser; a null latest dialog also passes this check.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);   // no address chooser
        assertFalse(add.isFinishing());
        assertEquals(0, db().queryTrInfoAll(null).size());
    }

    @Test
    public void aFailedLookupStoresTheTypedAddressAndTheSameTrainingAgainIsRefused() {
        ActivityMain main = startMain();
        // With this address the lookup fails, as the toast below shows.
        ActivityAddTraining add = fill(openAdd(main), "游泳", "3", "月球大道8号");
        tap(add, R.id.add_commit_button);
        assertEquals("获取地址失败!!~~", ShadowToast.getTextOfLatestToast());
        // The failure does not stop the save: the screen closes and the typed address is stored
        // without a location.
        assertTrue(add.isFinishing());
        DataTrainingInfo t = db().queryTrInfoAll(null).get(0);
        assertEquals("游泳|朵朵|3|月球大道8号", t.name + "|" + t.user + "|" + t.grade + "|" + t.address);
        assertNull(t.location);

        // This has the same name, user and grade as the first training; only the address differs.
        add = fill(openAdd(main), "游泳", "3", "湖墅南路");
        tap(add, R.id.add_commit_button);
        chooseItem(add, HUSHU_88);
        // The duplicate is caught after the place is chosen, while the screen stays open and the
        // count stays at 1.
        assertEquals(add.getString(R.string.note_duplicate_tr), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(1, db().queryTrInfoAll(null).size());

        add = fill(openAdd(main), "游泳", "4", "月球大道8号");   // another grade is another training
        tap(add, R.id.add_commit_button);
        assertTrue(add.isFinishing());
        // Grade 4 gives a second row, so name, user and grade together are what make two trainings
        // the same.
        assertEquals(2, db().queryTrInfoAll(null).size());
    }

    @Test
    public void editsATrainingFromItsDetailPageKeepingItsCounterAndRenamingItsRecords() {
        // A second training of the same user with one record, to show that renaming touches only
        // 钢琴's records.
        storeTraining("小提琴", "乐乐", 3, "乐·艺术", "每天", "每天", 0);
        record("小提琴", 3, 1);
        DataTrainingInfo old = new DataTrainingInfo();
        old.name = "钢琴"; old.user = "乐乐"; old.gender = "女"; old.age = 6; old.grade = 3; old.classify = "乐·艺术";
        old.address = "月球大道8号"; old.trainingPhone = "12345"; old.money = 3000; old.total = 10; old.perMoney = 300;
        // 18:05 in milliseconds after midnight: (18 × 60 + 5) × 60,000 = 65,100,000.
        old.duration = 90 * 60000L; old.startTime = (18 * 60 + 5) * 60000L; old.alarmRepeat = "每周";
        old.alarmRepeatDetail = "星期一,星期三";
        // The next time is the date's time plus the start time; the edit screen is expected to
        // show it split back into 2026年12月21日 and 18:05:00.
        old.nextRecordTime = utils.MyUtils.getDateTime("yyyy年M月d日", "2026年12月21日").getTime() + old.startTime;
        old.counter = 3;
        old.status = AppTrainingDb.STATUS_RUNNING;
        db().addTrainingInfo(old);
        // Three records numbered 1 to 3, matching counter 3.
        for (int c = 1; c <= 3; c++) record("钢琴", 3, c);

        ActivityMain main = startMain();
        ListView list = main.findViewById(R.id.main_list_view);
        // Row 0 is the header, so the search for the 钢琴 row starts at 1.
        for (int i = 1; i < list.getChildCount(); i++) {
            if ("钢琴".equals(((TextView) list.getChildAt(i).findViewById(R.id.main_list_tr_name)).getText().toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        Activity detail = follow(main, ActivityRecorderDetail.class);
        // From the detail page the edit button opens the same add screen, filled with this
        // training.
        tap(detail, R.id.recorder_tr_detail_edit_button);
        ActivityAddTraining edit = follow(detail, ActivityAddTraining.class);

        // In edit mode the commit button carries the edit label instead of the add label.
        assertEquals(edit.getString(R.string.recorder_tr_detail_edit), text(edit, R.id.add_commit_button));
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] { R.id.add_name, R.id.add_grade, R.id.add_address, R.id.add_phone, R.id.add_money,
                R.id.add_total, R.id.add_permoney, R.id.add_duration, R.id.add_alarm_start_time, R.id.add_alarm_repeat,
                R.id.add_alarm_repeat_detail, R.id.add_alarm_next_start_time, R.id.add_age }) {
            shown.append(text(edit, id)).append('|');
        }
        for (int id : new int[] { R.id.add_user, R.id.add_gender, R.id.add_classify }) {
            shown.append(((Spinner) edit.findViewById(id)).getSelectedItem()).append('|');
        }
        // Every stored field comes back into the form: money as stored, duration and start time as
        // HH:mm:ss, and each spinner on its stored value.
        assertEquals("钢琴|3|月球大道8号|12345|3000|10|300|01:30:00|18:05:00|每周|星期一,星期三|2026年12月21日|6|乐乐|女|乐·艺术|",
                shown.toString());

        type(edit, R.id.add_name, "钢琴启蒙");
        type(edit, R.id.add_grade, "4");
        // Name and grade both change, so the training's key changes.
        tap(edit, R.id.add_commit_button);
        assertTrue(edit.isFinishing());

        ArrayMap<String, String> key = new ArrayMap<>();
        key.put("name", "钢琴启蒙");
        key.put("user", "乐乐");
        key.put("grade", "4");
        // The training is looked up by its new key.
        DataTrainingInfo t = db().queryOneTrInfoData(key);
        // There are still two trainings, so the edit replaced 钢琴 instead of adding a row.
        assertEquals(2, db().queryTrInfoAll(null).size());
        // Editing keeps the attendance counter and the next record time.
        assertEquals(3, t.counter);
        assertEquals(old.nextRecordTime, t.nextRecordTime);
        // The three records follow the rename to the new name and grade, while 小提琴's single record
        // stays under its own key.
        assertEquals(3, db().queryRecorderHistoryList(key, null).size());
        key.put("name", "小提琴");
        key.put("grade", "3");
        assertEquals(1, db().queryRecorderHistoryList(key, null).size());
        // The status is read straight from the column, not through a loaded object.
        Cursor c = db().queryRaw("SELECT status FROM TrainingInfo WHERE name = '钢琴启蒙'");
        c.moveToFirst();
        int status = c.getInt(0);
        c.close();
        assertEquals(AppTrainingDb.STATUS_RUNNING, status);
    }

    /**
     * A record for 乐乐 in the given training, with only these fields set.
     */
    private static void record(String name, int grade, int counter) {
        DataRecorder r = new DataRecorder();
        r.trainingName = name;
        r.user = "乐乐";
        r.grade = grade;
        r.counter = counter;
        r.classify = "乐·艺术";
        db().addRecorder(r);
    }

    /** Fills the required fields directly (the pickers are driven in the add test); user stays 朵朵. */
    private static ActivityAddTraining fill(ActivityAddTraining add, String name, String grade, String address) {
        type(add, R.id.add_name, name);
        type(add, R.id.add_grade, grade);
        type(add, R.id.add_address, address);
        type(add, R.id.add_total, "10");
        // Duration and times are typed in the same HH:mm:ss and date forms that the pickers write,
        // so the pickers are not needed here.
        type(add, R.id.add_duration, "01:00:00");
        type(add, R.id.add_alarm_start_time, "09:30:00");
        type(add, R.id.add_alarm_repeat, "每天");
        // For 每天 the detail is 每天 itself, as repeatDetailOpensWhatTheChosenRepeatNeeds shows.
        type(add, R.id.add_alarm_repeat_detail, "每天");
        type(add, R.id.add_alarm_next_start_time, "2026年12月21日");
        return add;
    }

    private static ActivityAddTraining openAdd(ActivityMain main) {
        ListView list = main.findViewById(R.id.main_list_view);
        // Position 0 is the header row that starts the add screen. The click only fires an intent,
        // which follow() turns into a running activity.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        return follow(main, ActivityAddTraining.class);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Takes the next intent that from started and checks that it targets the expected class
        // before building from it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The activity is built from that intent so its extras reach it, as on a device.
        T to = Robolectric.buildActivity(cls, next).setup().get();
        settle(to);
        return to;
    }

    private static void touch(Activity a, int id) {
        View v = a.findViewById(id);
        // Sends a down and then an up 50 ms later at (1,1) in the view's coordinates; performClick
        // sends no touch events, so fields that open pickers on touch need this.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        settle(a);
    }

    private static AlertDialog latestDialog() {
        // The newest dialog Robolectric saw, so callers must use it right after the tap that opens
        // a dialog; otherwise an older dialog comes back.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickOk(Activity a) {
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(a);
    }

    /** Taps the row of the latest dialog's list that reads the given text. */
    private static void chooseItem(Activity a, String item) {
        ListView list = latestDialog().getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared as text, so in a list of numbers such as the 31 days, "15" and
            // "3" still match.
            if (item.equals(String.valueOf(list.getItemAtPosition(i)))) {
                // The child at i is passed as the row view, with i as both position and id.
                list.performItemClick(list.getChildAt(i), i, i);
                settle(a);
                return;
            }
        }
        // An item that is not listed fails the test at once instead of tapping nothing.
        throw new AssertionError(item + " is not listed");
    }
}
