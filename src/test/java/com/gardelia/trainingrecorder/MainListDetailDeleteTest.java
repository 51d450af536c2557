/*
 * Covers the main list and a training's detail page. It checks each row's status and countdown,
 * attending a lesson, the cases where attending is refused, how a weekly training's next date
 * moves, and deleting a training with its records. Trainings are stored first; then ActivityMain
 * is started through startMainHere, so that returnToMain can later replay the return from another
 * screen. Rows are found by walking the list's laid-out children, so each lookup sees only rows
 * that are on screen.
 */
package com.gardelia.trainingrecorder;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import utils.MyUtils;

/** The main list, a training's detail with attendance, deleting a training. */
@Config(qualifiers = "h1400dp")
public class MainListDetailDeleteTest extends AppTestBase {
    /**
     * One day's length in milliseconds as the app reckons it, used to step next record times.
     */
    private static final long DAY = MyUtils.getADayTime();
    private static final String TIME = "yyyy年M月d日 HH:mm:ss";
    /**
     * The controller of the main screen that startMainHere started; returnToMain needs it set.
     */
    private ActivityController<ActivityMain> mMain;

    @Test
    public void mainListShowsEachTrainingWithItsStatusAndRefreshesOnReturn() {
        // Three days ahead at 10:00. At 15:00 today that is 67 hours away, shown as 2 whole days.
        long soon = day(3, "10:00:00");
        store("钢琴", "每天", "每天", soon);
        store("游泳", "每周", "星期一,星期三", runningNow());
        // Yesterday's 10:00 lesson, lasting 1:30, is over.
        store("围棋", "每天", "每天", day(-1, "10:00:00"));
        ActivityMain main = startMainHere();

        View piano = row(main, "钢琴");
        assertEquals("朵朵", text(piano, R.id.main_list_tr_user));
        assertEquals("2", text(piano, R.id.main_list_tr_grade));
        assertEquals(MyUtils.getTimeStr(TIME, training("钢琴").registerDate), text(piano, R.id.main_list_tr_register_date));
        assertEquals("湖墅南路", text(piano, R.id.main_list_tr_address));
        assertEquals("0/10", text(piano, R.id.main_list_tr_counter) + text(piano, R.id.main_list_tr_total));
        assertNotNull(piano.findViewById(R.id.main_list_tr_classify).getBackground());
        assertStatus(piano, "距上课还有", "（未开始）");
        // Whole days left, by integer division, matching the number before 天.
        long days = (soon - System.currentTimeMillis()) / DAY;
        assertTrue(text(piano, R.id.main_list_tr_countdown).matches(days + " 天 \\d\\d:\\d\\d:\\d\\d"));

        View swim = row(main, "游泳");
        assertStatus(swim, "距下课还有", "（上课中）");
        String left = text(swim, R.id.main_list_tr_countdown);
        // Three seconds of main-looper time let the countdown tick. Strings of the same layout
        // compare like the times they show, so the later text sorts lower.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(left + " ticks down", text(swim, R.id.main_list_tr_countdown).compareTo(left) < 0);

        assertStatus(row(main, "围棋"), "本次课程", "（已结束）");

        // Stored after the list was built, so it must not appear until the screen comes back.
        store("书法", "每天", "每天", soon + DAY);
        assertNull(row(main, "书法"));
        returnToMain();
        assertNotNull(row(main, "书法"));
    }

    @Test
    public void attendingStoresTheRecordUpdatesTheTrainingAndShowsTheHistory() {
        long yesterday = day(-1, "10:00:00");
        store("钢琴", "每天", "每天", yesterday);
        ActivityRecorderDetail detail = open(startMainHere(), "钢琴");
        assertTrue(text(detail, R.id.recorder_tr_detail_info_1).contains("课程名称 : 钢琴"));
        assertTrue(text(detail, R.id.recorder_tr_detail_info_2).contains("每节费用 : 200"));
        String info = text(detail, R.id.recorder_tr_detail_info_3);
        assertTrue(info, info.contains("上课时间 : 10:00:00") && info.contains("重复   : 每天")
                && info.contains("每节时长 : 01:30:00") && info.contains("已上课次 : 0  /10"));
        assertEquals("下次上课 : " + MyUtils.getTimeStr(TIME, yesterday) + "\r\n",
                text(detail, R.id.recorder_tr_detail_next_time));

        // Guard item 1 reads 妈妈, as the stored record shows.
        chooseGuard(detail, 1);
        AlertDialog comment = commit(detail);
        // For a lesson already past, the comment dialog comes up with 补课 checked; the running
        // lesson in the refusal test comes up with 实时.
        assertEquals("补课", checked(comment));
        comment.getButton(BUTTON_POSITIVE).performClick();
        settle(detail);

        DataRecorder record = records().get(0);
        assertEquals(1, records().size());
        assertEquals("1 钢琴 补课 妈妈", record.counter + " " + record.trainingName + " " + record.comment + " " + record.guard);
        DataTrainingInfo training = training("钢琴");
        assertEquals(1, training.counter);
        assertEquals(AppTrainingDb.STATUS_RUNNING, storedStatus("钢琴"));
        // A daily training's next time moves one day on, from yesterday's 10:00 to today's.
        assertEquals(yesterday + DAY, training.nextRecordTime);
        assertTrue(text(detail, R.id.recorder_tr_detail_info_3).contains("已上课次 : 1  /10"));
        assertEquals("下次上课 : " + MyUtils.getTimeStr(TIME, yesterday + DAY) + "\r\n",
                text(detail, R.id.recorder_tr_detail_next_time));

        // After attending, the pager shows page 1, the history, where the new record is child 1.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.recorder_detail_pager)).getCurrentItem());
        View row = ((ListView) detail.findViewById(R.id.recorder_history_list)).getChildAt(1);
        assertEquals("1 补课", text(row, R.id.recorder_list_counter) + " " + text(row, R.id.recorder_list_comment));
        // The 补课 comment gives the row the bu_ke colour.
        assertEquals(detail.getResources().getColor(R.color.bu_ke), ((ColorDrawable) row.getBackground()).getColor());

        // The counter field already offers the next number, 2.
        assertEquals("2", text(detail, R.id.recorder_detail_counter));
        attend(detail);
        assertEquals(2, records().size());
        assertEquals(2, training("钢琴").counter);
    }

    @Test
    public void aRecreatedDetailShowsItsTrainingAndStillAttends() {
        store("钢琴", "每天", "每天", day(-1, "10:00:00"));
        ActivityController<ActivityRecorderDetail> controller = openController(startMainHere(), "钢琴");
        // The recreated detail must still show the same training and be able to attend it.
        controller.recreate();
        ActivityRecorderDetail detail = controller.get();
        settle(detail);
        assertTrue(text(detail, R.id.recorder_tr_detail_info_1).contains("课程名称 : 钢琴"));
        attend(detail);
        assertEquals(1, records().size());
        assertTrue(text(detail, R.id.recorder_tr_detail_info_3).contains("已上课次 : 1  /10"));
        View row = ((ListView) detail.findViewById(R.id.recorder_history_list)).getChildAt(1);
        assertEquals("1", text(row, R.id.recorder_list_counter));
    }

    @Test
    public void aDetailWithoutTrainingClosesAfterItsToast() {
        // Started without the list's intent, the detail has no training to show.
        ActivityRecorderDetail detail = Robolectric.buildActivity(ActivityRecorderDetail.class).setup().get();
        assertEquals("未能获取有效数据 :(", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void attendingIsRefusedWithoutGuardOrForARecordedCounterAndCancelStoresNothing() {
        long running = runningNow();
        store("游泳", "每周", "星期一,星期三", running);
        // Total 1 means the first attendance uses up the training.
        db().updateTableRow("TrainingInfo", keys("游泳"), map("total", "1"));
        ActivityRecorderDetail detail = open(startMainHere(), "游泳");

        // Without a guard, no comment dialog opens.
        assertNull(commit(detail));
        assertEquals(detail.getString(R.string.recorder_detail_missed_guard), ShadowToast.getTextOfLatestToast());

        // Items 0 and 3 give the guard 爸爸,奶奶, joined in list order.
        chooseGuard(detail, 0, 3);
        AlertDialog comment = commit(detail);
        assertEquals("实时", checked(comment));
        // Cancel leaves both the records and the counter untouched.
        comment.getButton(BUTTON_NEGATIVE).performClick();
        settle(detail);
        assertEquals(0, records().size());
        assertEquals(0, training("游泳").counter);

        // The guard chosen before is kept, so committing again opens the dialog straight away.
        commit(detail).getButton(BUTTON_POSITIVE).performClick();
        settle(detail);
        assertEquals("爸爸,奶奶", records().get(0).guard);
        // The next time is not moved and the status becomes closed, because with total 1 this
        // attendance was the last.
        assertEquals(running, training("游泳").nextRecordTime);
        assertEquals(AppTrainingDb.STATUS_CLOSED, storedStatus("游泳"));
        assertEquals("（该课程已经结束）", text(detail, R.id.recorder_tr_detail_next_time));

        // A record with counter 2, the number the detail would use next, is added straight to the
        // database.
        DataRecorder next = records().get(0);
        next.counter = 2;
        db().addRecorder(next);
        // The next attendance would repeat counter 2, so commit is refused before any dialog
        // opens.
        assertNull(commit(detail));
        assertEquals(detail.getString(R.string.note_duplicate_recorder), ShadowToast.getTextOfLatestToast());
        assertEquals(2, records().size());
    }

    @Test
    public void weeklyNextDateIsTheNextListedWeekDay() {
        // A Sunday one to two weeks ago; the lessons on it and on the Tuesday after have ended.
        long sunday = day(-(6 + Calendar.getInstance().get(Calendar.DAY_OF_WEEK)), "10:00:00");
        // DAY_OF_WEEK counts Sunday as 1, so going back 6 plus it lands on a Sunday 7 to 13 days
        // ago; on a Wednesday (4) that is 10 days back.
        store("围棋", "每周", "星期二,星期日", sunday);
        ActivityMain main = startMainHere();
        attend(open(main, "围棋"));
        // Attending the Sunday lesson moves the next time to the listed Tuesday, two days later.
        assertEquals(sunday + 2 * DAY, training("围棋").nextRecordTime);
        attend(open(main, "围棋"));
        // Attending the Tuesday moves it to the following Sunday, seven days after the first.
        assertEquals(sunday + 7 * DAY, training("围棋").nextRecordTime);
    }

    @Test
    public void deletingRemovesTheTrainingAndItsRecordsAfterConfirmation() {
        store("钢琴", "每天", "每天", day(-1, "10:00:00"));
        store("游泳", "每周", "星期一,星期三", runningNow());
        store("围棋", "每天", "每天", day(2, "10:00:00"));
        // A record of another training, which deleting 钢琴 must leave in place.
        DataRecorder other = new DataRecorder();
        other.counter = 1;
        other.trainingName = "围棋";
        other.user = "朵朵";
        other.grade = 2;
        db().addRecorder(other);
        ActivityMain main = startMainHere();
        ActivityRecorderDetail detail = open(main, "钢琴");
        // Attending gives 钢琴 a record too, so two records exist before the deletion.
        attend(detail);
        tap(detail, R.id.recorder_tr_detail_button);

        tap(detail, R.id.recorder_tr_detail_delete_button);
        // Declining keeps the training, both records and the open page.
        latest().getButton(BUTTON_NEGATIVE).performClick();
        settle(detail);
        assertNotNull(training("钢琴"));
        assertEquals(2, records().size());
        assertFalse(detail.isFinishing());

        tap(detail, R.id.recorder_tr_detail_delete_button);
        latest().getButton(BUTTON_POSITIVE).performClick();
        settle(detail);
        // Confirming removes 钢琴 and only its record, then closes the page.
        assertNull(training("钢琴"));
        assertNotNull(training("围棋"));
        assertEquals(1, records().size());
        assertEquals("围棋", records().get(0).trainingName);
        assertTrue(detail.isFinishing());
        returnToMain();
        assertNull(row(main, "钢琴"));
        // The rows moved up: the running lesson's old countdown must not tick into another row.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // A single digit before 天, because 围棋 is two days ahead.
        assertTrue(text(row(main, "围棋"), R.id.main_list_tr_countdown).matches("\\d 天 .*"));
        assertStatus(row(main, "游泳"), "距下课还有", "（上课中）");
    }

    /** Today's midnight moved by n days, at the time of day, as ActivityAddTraining stores the next record time. */
    private static long day(int n, String hms) {
        // GregorianCalendar built from year, month and day starts at midnight. add rolls over
        // months, so day(-1, ...) on 1 March gives the last day of February.
        Calendar now = Calendar.getInstance();
        Calendar date = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        date.add(Calendar.DAY_OF_MONTH, n);
        return date.getTimeInMillis() + MyUtils.getDurationMs(hms);
    }

    /** A lesson that began ten minutes ago, to the second. */
    private static long runningNow() {
        // Whole seconds, then ten minutes back: 1,000,000,123,456 ms becomes 999,999,523,000.
        return (System.currentTimeMillis() / 1000 - 600) * 1000;
    }

    private static void store(String name, String repeat, String repeatDetail, long nextRecordTime) {
        storeTraining(name, "朵朵", 2, "乐·艺术", repeat, repeatDetail, nextRecordTime);
    }

    private static ArrayMap<String, String> map(String... keysAndValues) {
        ArrayMap<String, String> map = new ArrayMap<>();
        // Reads pairs of key then value, so it expects an even count.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static ArrayMap<String, String> keys(String name) {
        // A training's key, using the user and grade that store() always sets.
        return map("name", name, "user", "朵朵", "grade", "2");
    }

    private static DataTrainingInfo training(String name) {
        return db().queryOneTrInfoData(keys(name));
    }

    private static int storedStatus(String name) {
        // The status column is read from the table row, not through a loaded object.
        Cursor cursor = db().query("TrainingInfo", null, keys(name), null, null);
        cursor.moveToFirst();
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        cursor.close();
        return status;
    }

    private ActivityMain startMainHere() {
        mMain = Robolectric.buildActivity(ActivityMain.class).setup();
        settle(mMain.get());
        return mMain.get();
    }

    /** Back on the main screen from another screen. */
    private void returnToMain() {
        // The lifecycle the main screen goes through when another activity on top of it closes.
        mMain.pause().stop().restart().start().resume();
        settle(mMain.get());
    }

    private static void assertStatus(View row, String front, String end) {
        assertEquals(front + end, text(row, R.id.main_list_tr_status_text_front) + text(row, R.id.main_list_tr_status_text_end));
    }

    private static View row(ActivityMain main, String name) {
        ListView list = main.findViewById(R.id.main_list_view);
        // Child 0 is the header row; a training that is not laid out as a child gives null.
        for (int i = 1; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.main_list_tr_name).equals(name)) return list.getChildAt(i);
        return null;
    }

    private static ActivityRecorderDetail open(ActivityMain main, String name) {
        ActivityRecorderDetail detail = openController(main, name).get();
        settle(detail);
        return detail;
    }

    private static ActivityController<ActivityRecorderDetail> openController(ActivityMain main, String name) {
        ListView list = main.findViewById(R.id.main_list_view);
        View row = row(main, name);
        // The row's index among the children serves as both position and id.
        int position = list.indexOfChild(row);
        list.performItemClick(row, position, position);
        // Built from the intent the click fired and not yet settled, so callers can recreate it
        // first.
        return Robolectric.buildActivity(ActivityRecorderDetail.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void chooseGuard(ActivityRecorderDetail detail, int... items) {
        detail.findViewById(R.id.recorder_detail_guard)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        settle(detail);
        ListView list = latest().getListView();
        // Taps each given item of the guard list, then confirms with OK.
        for (int i : items) list.performItemClick(list.getChildAt(i), i, i);
        latest().getButton(BUTTON_POSITIVE).performClick();
        settle(detail);
    }

    /** Taps commit and returns the comment dialog it opened, or null when it opened none. */
    private static AlertDialog commit(ActivityRecorderDetail detail) {
        Dialog before = ShadowDialog.getLatestDialog();
        tap(detail, R.id.recorder_detail_commit);
        // If the latest dialog is the same before and after the tap, commit opened none, as when
        // it refuses with a toast.
        return ShadowDialog.getLatestDialog() == before ? null : latest();
    }

    private static String checked(AlertDialog dialog) {
        ListView list = dialog.getListView();
        // The item that the single-choice list has checked, read through its adapter.
        return list.getAdapter().getItem(list.getCheckedItemPosition()).toString();
    }

    private static void attend(ActivityRecorderDetail detail) {
        // Guard item 1 and the comment the dialog proposes, both confirmed.
        chooseGuard(detail, 1);
        commit(detail).getButton(BUTTON_POSITIVE).performClick();
        settle(detail);
    }

    @Test
    public void aLoadedTrainingCarriesItsStoredStatus() {
        store("钢琴", "每天", "每天", day(-1, "10:00:00"));
        attend(open(startMainHere(), "钢琴"));
        // Both the single query and the list query must fill status from the stored column.
        assertEquals(AppTrainingDb.STATUS_RUNNING, training("钢琴").status);
        assertEquals(AppTrainingDb.STATUS_RUNNING, db().queryTrInfoAll(null).get(0).status);
    }

    @Test
    public void scrolledMainListRowsKeepTheirOwnStatus() {
        // Ten trainings, each one ended on one of the last ten days.
        for (int i = 1; i <= 10; i++) store("课" + i, "每天", "每天", day(-i, "10:00:00"));
        ListView list = startMainHere().findViewById(R.id.main_list_view);
        // Scrolling by two rows makes the list reuse row views, so each visible row must still
        // show its own training's status.
        list.scrollListBy(2 * list.getChildAt(1).getHeight());
        settle(mMain.get());
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.main_list_tr_name) != null)
                assertStatus(list.getChildAt(i), "本次课程", "（已结束）");
    }

    @Test
    public void aRecycledHistoryRowDropsTheColourOfItsOldRecord() {
        store("钢琴", "每天", "每天", day(-1, "10:00:00"));
        // One 补课 record, which is coloured, and one with an empty comment.
        RecorderEditorTest.storeRecord(training("钢琴"), 1, 0, "妈妈", "补课", 0);
        RecorderEditorTest.storeRecord(training("钢琴"), 2, 0, "妈妈", "", 0);
        ActivityRecorderDetail detail = open(startMainHere(), "钢琴");
        attend(detail);
        // Child 2 holds the counter-2 record, whose empty comment must leave no background.
        View row = ((ListView) detail.findViewById(R.id.recorder_history_list)).getChildAt(2);
        assertEquals("2", text(row, R.id.recorder_list_counter));
        assertNull(row.getBackground());
    }
}
