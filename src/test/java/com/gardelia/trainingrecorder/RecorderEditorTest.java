/*
 * Drives the record editor end to end in Robolectric and checks both the screen and the stored
 * rows after each step. Each test first stores training info and records, then `openEditor` walks
 * from the main list to the editor. The edits go through typing, the guard and date choosers, the
 * commit and remove buttons and the confirmation dialog. The small helpers read state back:
 * `records()` for what was stored, `current` for the training's counter, and `counters` for the
 * stored counters in the order `records()` returns them.
 */
package com.gardelia.trainingrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import utils.MyUtils;

/** The record editor, opened from the detail page's history page. */
public class RecorderEditorTest extends AppTestBase {
    /** Stores a record as ActivityRecorderDetail fills it: realDuration in milliseconds. */
    static void storeRecord(DataTrainingInfo tr, int counter, long date, String guard, String comment, long durationMs) {
        // Builds the record the way the detail page would, copying user, classify, name and grade
        // from the training so that the editor and the per-training query can match it.
        DataRecorder r = new DataRecorder();
        r.counter = counter; r.date = date; r.comment = comment; r.guard = guard; r.realDuration = durationMs;
        r.user = tr.user; r.classify = tr.classify; r.trainingName = tr.name; r.grade = tr.grade;
        db().addRecorder(r);
    }

    /** Start → main list row → detail → history page → the editor button → the editor. */
    private static ActivityRecorderEditor openEditor() {
        ActivityMain main = startMain();
        ListView list = main.findViewById(R.id.main_list_view);
        // Position 1 is clicked rather than 0, and `getChildAt(1)` must exist, so the main list
        // has to hold at least two rows after `startMain`.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ActivityRecorderDetail detail = Robolectric.buildActivity(ActivityRecorderDetail.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Settling before the taps lets the detail page finish its pending work, so the history
        // button acts on a fully set-up page.
        settle(detail);
        tap(detail, R.id.recorder_detail_history_button);
        tap(detail, R.id.recorder_omit_commit_button);
        // The editor is built from the intent the detail page just fired, so it receives whatever
        // the history page put into that intent.
        ActivityRecorderEditor editor = Robolectric.buildActivity(ActivityRecorderEditor.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        settle(editor);
        return editor;
    }

    static void tapRow(ListView list, int position) {
        // The row view comes from the adapter instead of the list's children, so rows that are not
        // laid out on screen can still be clicked.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void touch(ActivityRecorderEditor e, int id) {
        // The guard and date fields are driven by a raw `ACTION_UP` event rather than a click,
        // since that is what they respond to here; the settle afterwards lets the resulting dialog
        // appear.
        e.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        settle(e);
    }

    private static int current(DataTrainingInfo tr) {
        ArrayMap<String, String> keys = new ArrayMap<>();
        keys.put("name", tr.name);
        keys.put("user", tr.user);
        keys.put("grade", String.valueOf(tr.grade));
        // Reads back the counter stored on the training info, found by name, user and grade, to
        // see how commits and removals move it.
        return db().queryOneTrInfoData(keys).counter;
    }

    private static String counters() {
        ArrayList<Integer> counters = new ArrayList<>();
        for (DataRecorder r : records())
            counters.add(r.counter);
        // Lists the counters in the order `records()` returns them, for example "[1, 2]".
        return counters.toString();
    }

    @Test
    public void opensOnTheHighestRecordAndAddsChangesAndRemoves() {
        long start = MyUtils.getDateTime("yyyy年M月d日", "2024年3月4日").getTime();
        DataTrainingInfo tr = storeTraining("钢琴", "朵朵", 2, "乐·艺术", "每周", "星期一", start);
        storeRecord(tr, 1, start, "妈妈", "实时", 5400000L);
        storeRecord(tr, 2, start + 7 * 24 * 3600000L, "爸爸,妈妈", "补课", 3600000L);

        ActivityRecorderEditor e = openEditor();
        // The editor opens on the record with the highest counter, counter 2: its date is start
        // plus 7 days (2024年3月11日) and its 3600000 ms show as "1.0" hours.
        assertEquals("2", text(e, R.id.recorder_editor_counter));
        assertEquals("2024年3月11日", text(e, R.id.recorder_editor_date));
        assertEquals("爸爸,妈妈", text(e, R.id.recorder_editor_guard));
        assertEquals("1.0", text(e, R.id.recorder_editor_realtime));
        assertEquals("补课", ((Spinner) e.findViewById(R.id.recorder_editor_comment)).getSelectedItem());
        assertEquals("乐·艺术", ((Spinner) e.findViewById(R.id.recorder_editor_classify)).getSelectedItem());
        assertEquals("朵朵", ((Spinner) e.findViewById(R.id.recorder_editor_user)).getSelectedItem());

        ListView list = e.findViewById(R.id.recorder_editor_history_list);
        assertEquals(3, list.getCount()); // header + 2
        // Tapping a row loads that record into the fields; counter 1's 5400000 ms show as "1.5".
        tapRow(list, 2); // rows ordered counter DESC: row 2 is counter 1
        assertEquals("1", text(e, R.id.recorder_editor_counter));
        assertEquals("1.5", text(e, R.id.recorder_editor_realtime));
        assertEquals("妈妈", text(e, R.id.recorder_editor_guard));

        // Add counter 3 with 1.5 hours, 外婆 from the guard chooser and a date from the picker.
        type(e, R.id.recorder_editor_counter, "3");
        touch(e, R.id.recorder_editor_guard);
        AlertDialog guards = (AlertDialog) ShadowDialog.getLatestDialog();
        // The sixth entry of the guard chooser, which the next assertion shows to be 外婆.
        tapRow(guards.getListView(), 5);
        guards.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(e);
        assertEquals("外婆", text(e, R.id.recorder_editor_guard));
        touch(e, R.id.recorder_editor_date);
        AlertDialog dates = (AlertDialog) ShadowDialog.getLatestDialog();
        // `DatePicker` months start at 0, so month 4 is May, which the field shows as 2024年5月20日.
        find(dates.getWindow().getDecorView(), DatePicker.class).updateDate(2024, 4, 20);
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(e);
        assertEquals("2024年5月20日", text(e, R.id.recorder_editor_date));
        tap(e, R.id.recorder_editor_commit_new_button);
        assertEquals(3, records().size());
        // The history list is refilled after the commit: one header plus three records gives 4
        // rows.
        assertEquals(4, list.getCount());
        assertEquals(3, current(tr));
        // The new record keeps the 1.5 hours still showing from counter 1, stored as 1.5 × 3600000
        // = 5400000 ms.
        assertEquals(5400000L, records().get(2).realDuration);
        assertEquals("外婆", records().get(2).guard);
        assertEquals(MyUtils.getDateTime("yyyy年M月d日", "2024年5月20日").getTime(), records().get(2).date);

        // Change the shown record (counter 3) into counter 4 with 2.5 hours.
        type(e, R.id.recorder_editor_counter, "4");
        type(e, R.id.recorder_editor_realtime, "2.5");
        // A change rewrites the record being shown, so the count stays at 3 while the training's
        // counter follows the new highest value, 4.
        tap(e, R.id.recorder_editor_commit_change_button);
        assertEquals(3, records().size());
        assertEquals(4, current(tr));
        assertEquals(4, records().get(2).counter);
        // 2.5 hours is stored as 2.5 × 3600000 = 9000000 ms.
        assertEquals(9000000L, records().get(2).realDuration);

        // Remove it after the confirmation.
        tap(e, R.id.recorder_editor_remove_button);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal only happens after the positive button of the confirmation, followed by a
        // settle.
        settle(e);
        assertEquals(2, records().size());
        assertEquals(3, list.getCount());
        assertEquals(2, current(tr));
        // After the removal the fields are cleared and the counter shows "0", while the training's
        // counter falls back to 2, the highest left.
        assertEquals("0", text(e, R.id.recorder_editor_counter));
    }

    @Test
    public void refusesCounterZeroEmptyDurationCounterAboveTotalDuplicateAndUnknownTraining() {
        DataTrainingInfo tr = storeTraining("钢琴", "朵朵", 2, "乐·艺术", "每周", "星期一", 0);
        storeRecord(tr, 1, 0, "妈妈", "实时", 5400000L);
        storeRecord(tr, 2, 0, "妈妈", "实时", 5400000L);
        ActivityRecorderEditor e = openEditor();

        // Each refused commit is reported by a toast, and the stored counters are checked
        // afterwards to be unchanged.
        type(e, R.id.recorder_editor_counter, "0");
        tap(e, R.id.recorder_editor_commit_new_button);
        assertEquals("课次 不能为 0 哦！~~", ShadowToast.getTextOfLatestToast());
        type(e, R.id.recorder_editor_counter, "3");
        type(e, R.id.recorder_editor_realtime, "");
        // An empty duration is refused before the counter is looked at, even though counter 3
        // would be free.
        tap(e, R.id.recorder_editor_commit_change_button);
        assertEquals("时长 不能为 0 哦！~~", ShadowToast.getTextOfLatestToast());
        type(e, R.id.recorder_editor_realtime, "1.5");
        type(e, R.id.recorder_editor_counter, "11");
        tap(e, R.id.recorder_editor_commit_new_button);
        assertEquals("课次 不能超过 10 哦！~~", ShadowToast.getTextOfLatestToast());
        type(e, R.id.recorder_editor_counter, "1");
        tap(e, R.id.recorder_editor_commit_change_button);
        // Changing the record shown into counter 1 collides with the other stored record.
        assertEquals("重复记录 ~~！", ShadowToast.getTextOfLatestToast());
        assertEquals("[1, 2]", counters());
        // Clearing the toasts makes sure the next duplicate message comes from the new-record
        // button and not from the change just refused.
        ShadowToast.reset();
        tap(e, R.id.recorder_editor_commit_new_button);
        assertEquals("重复记录 ~~！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, records().size());

        // 乐乐 has no 钢琴 of grade 2: a dialog, and nothing is stored.
        ShadowToast.reset();
        ((Spinner) e.findViewById(R.id.recorder_editor_user)).setSelection(1);
        type(e, R.id.recorder_editor_counter, "3");
        tap(e, R.id.recorder_editor_commit_new_button);
        // Choosing the second user, whose training of the same name and grade is not stored,
        // brings up a dialog that names that user.
        AlertDialog missing = (AlertDialog) ShadowDialog.getLatestDialog();
        String msg = ((TextView) missing.findViewById(android.R.id.message)).getText().toString();
        assertTrue(msg, msg.contains("乐乐") && msg.contains("不存在哦"));
        assertEquals(2, records().size());
        // No toast has been shown since the reset, so the unknown training is reported only by the
        // dialog.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void currentFollowsTheHighestRemainingRecord() {
        DataTrainingInfo tr = storeTraining("钢琴", "朵朵", 2, "乐·艺术", "每周", "星期一", 0);
        for (int counter : new int[] { 1, 2, 4 })
            storeRecord(tr, counter, 0, "妈妈", "实时", 5400000L);
        ActivityRecorderEditor e = openEditor();
        ListView list = e.findViewById(R.id.recorder_editor_history_list);

        // Row 0 is the header, so row 3 is counter 1; typing 3 over it and committing as new gives
        // counters 1, 2, 3 and 4.
        tapRow(list, 3); // rows by counter, highest first: 4, 2, 1
        type(e, R.id.recorder_editor_counter, "3");
        tap(e, R.id.recorder_editor_commit_new_button);
        assertEquals(4, current(tr)); // a lower record added: still the highest

        // Remove 4 (row 1 of 4, 3, 2, 1), then 2 (row 2 of 3, 2, 1).
        for (int[] rowThenCurrent : new int[][] { { 1, 3 }, { 2, 3 } }) {
            // First pass: removing 4 leaves 3 as the highest, so current is 3. Second pass:
            // removing 2 leaves 3 unchanged.
            tapRow(list, rowThenCurrent[0]);
            tap(e, R.id.recorder_editor_remove_button);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle(e);
            assertEquals(rowThenCurrent[1], current(tr));
        }
        assertEquals("[1, 3]", counters());
    }
}

