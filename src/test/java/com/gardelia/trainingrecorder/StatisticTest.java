/*
 * Checks the statistics tab against stored trainings and records of two users. It covers the
 * totals, the per-training rows and the values the four charts were started with. The bar values
 * are read through reflection from each chart's private `mItemValuesMap`. The spinner chooses the
 * user whose figures are shown, and with no records everything stays empty without failing.
 */
package com.gardelia.trainingrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import utils.MyChartHistogram;

/** The statistics tab. */
public class StatisticTest extends AppTestBase {
    /**
     * Milliseconds in an hour; durations below are written as fractions of `H`, for example 3 * H
     * / 2 = 5400000 ms for 1.5 hours.
     */
    private static final long H = 3600000L;

    /** 朵朵: 钢琴 (乐·艺术) 1.5 h + 1 h, 游泳 (射·体育) 2 h; 乐乐: 书法 (书·语文) 0.5 h. */
    private static void storeTwoUsers() {
        DataTrainingInfo piano = storeTraining("钢琴", "朵朵", 2, "乐·艺术", "每周", "星期一", 0);
        DataTrainingInfo swim = storeTraining("游泳", "朵朵", 1, "射·体育", "每周", "星期三", 0);
        DataTrainingInfo callig = storeTraining("书法", "乐乐", 1, "书·语文", "每周", "星期五", 0);
        // The second piano record has two guards, "爸爸,妈妈", which lets the guard chart show how a
        // shared record is counted.
        RecorderEditorTest.storeRecord(piano, 1, 0, "妈妈", "实时", 3 * H / 2);
        RecorderEditorTest.storeRecord(piano, 2, 0, "爸爸,妈妈", "补课", H);
        RecorderEditorTest.storeRecord(swim, 1, 0, "爷爷", "实时", 2 * H);
        RecorderEditorTest.storeRecord(callig, 1, 0, "奶奶", "提前", H / 2);
    }

    private static ActivityMain openTab() {
        ActivityMain main = startMain();
        tap(main, R.id.tab_layout_statistic);
        return main;
    }

    /** The rows of the per-training list as "1. 钢琴=2.5 小时". */
    private static ArrayList<String> rows(ActivityMain main) {
        ListView list = main.findViewById(R.id.statistic_trainings_list);
        ArrayList<String> rows = new ArrayList<>();
        // Rows are taken from the adapter rather than the list's children, so all of them are read
        // whether laid out or not.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.statistic_trainings_list_name)).getText() + "="
                    + ((TextView) row.findViewById(R.id.statistic_trainings_list_hours)).getText());
        }
        return rows;
    }

    /** The bars a chart was started with: item (or item/sub-item name) → value. */
    @SuppressWarnings("unchecked")
    private static Map<String, Double> bars(ActivityMain main, int chartId) throws Exception {
        // The chart keeps its bars only in a private field, so reflection is the only way to read
        // what it was started with.
        Field f = MyChartHistogram.class.getDeclaredField("mItemValuesMap");
        f.setAccessible(true);
        ArrayMap<String, ArrayList<MyChartHistogram.SubItemValuesHolder>> items =
                (ArrayMap<String, ArrayList<MyChartHistogram.SubItemValuesHolder>>) f.get(main.findViewById(chartId));
        // Null means the chart was never started with data; that case is returned as is so tests
        // can tell it apart from an empty map.
        if (items == null)
            return null;
        Map<String, Double> out = new HashMap<>();
        for (int i = 0; i < items.size(); i++)
            for (MyChartHistogram.SubItemValuesHolder h : items.valueAt(i))
                out.put("null".equals(h.Name) ? items.keyAt(i) : items.keyAt(i) + "/" + h.Name, h.Value);
        return out;
    }

    private static Map<String, Double> map(Object... kv) {
        Map<String, Double> m = new HashMap<>();
        // Arguments come in name, value pairs; any `Number` is accepted, so 2 and 2.5 can be
        // mixed.
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], ((Number) kv[i + 1]).doubleValue());
        return m;
    }

    @Test
    public void showsTheSelectedUsersHoursAndChartsAndFollowsTheSpinner() throws Exception {
        storeTwoUsers();
        ActivityMain main = openTab();
        Spinner users = main.findViewById(R.id.statistic_user);
        assertEquals(2, users.getCount());
        assertEquals("朵朵", users.getSelectedItem());
        // The first user's hours are 1.5 + 1 + 2 = 4.5 across 2 trainings; the other user's 0.5
        // hours are not counted.
        assertEquals("4.5", text(main, R.id.statistic_total_hours));
        assertEquals("2", text(main, R.id.statistic_total_trainings));
        assertEquals("[1. 游泳=2.0 小时, 2. 钢琴=2.5 小时]", rows(main).toString()); // in the ArrayMap's order

        // Changing the spinner selection refills the totals, rows and charts for that user after a
        // settle.
        users.setSelection(1);
        settle(main);
        assertEquals("乐乐", users.getSelectedItem());
        assertEquals("0.5", text(main, R.id.statistic_total_hours));
        assertEquals("1", text(main, R.id.statistic_total_trainings));
        assertEquals("[1. 书法=0.5 小时]", rows(main).toString());
        assertEquals(0.5, bars(main, R.id.statistic_chart_classify).get("书·语文"), 0);
        assertEquals(map("奶奶", 0.5), bars(main, R.id.statistic_chart_guard));

        // Tapping a chart replays its animation.
        MyChartHistogram guard = main.findViewById(R.id.statistic_chart_guard);
        // No animation before the click, so a non-null one afterwards comes from the click.
        assertNull(guard.getAnimation());
        guard.performClick();
        assertNotNull(guard.getAnimation());
    }

    @Test
    public void chartsHoldHoursPerClassifyGuardAndCommentAndMoney() throws Exception {
        storeTwoUsers();
        ActivityMain main = openTab();
        // All six classify bars are present, with 0 for the ones that have no hours.
        assertEquals(map("礼·德育", 0, "乐·艺术", 2.5, "射·体育", 2, "御·技能", 0, "书·语文", 0, "数·数学", 0),
                bars(main, R.id.statistic_chart_classify));
        // The shared record's 1 hour is counted in full for each of its guards, so 妈妈 gets 1.5 + 1
        // = 2.5.
        assertEquals(map("妈妈", 2.5, "爸爸", 1, "爷爷", 2), bars(main, R.id.statistic_chart_guard));
        // Every training's three comment bars appear, including the other user's training at 0
        // even though it has a 提前 record.
        assertEquals(map("钢琴/实时", 1.5, "钢琴/补课", 1, "钢琴/提前", 0, "游泳/实时", 2, "游泳/补课", 0, "游泳/提前", 0,
                        "书法/实时", 0, "书法/补课", 0, "书法/提前", 0),
                bars(main, R.id.statistic_chart_tr_comment));
        // The money chart mixes classify keys with user keys in one map; the values are compared
        // exactly as asserted.
        assertEquals(map("礼·德育", 0, "乐·艺术", 2000, "射·体育", 2000, "御·技能", 0, "书·语文", 2000, "数·数学", 0,
                        "朵朵", 4000, "乐乐", 2000),
                bars(main, R.id.statistic_chart_money));
    }

    @Test
    public void withNoRecordsTheTabOpensEmpty() throws Exception {
        storeTraining("钢琴", "朵朵", 2, "乐·艺术", "每周", "星期一", 0);
        ActivityMain main = openTab();
        // A stored training with no records gives the user spinner no entries.
        assertEquals(0, ((Spinner) main.findViewById(R.id.statistic_user)).getCount());
        assertEquals("0", text(main, R.id.statistic_total_hours));
        assertEquals(0, rows(main).size());
        assertNull(bars(main, R.id.statistic_chart_classify));
        // Clicking the money chart when it holds no data must not throw.
        main.findViewById(R.id.statistic_chart_money).performClick();
        settle(main);
    }

    @Test
    public void anItemWithoutSubItemsIsDrawnInBothLayouts() {
        for (boolean horizontal : new boolean[] {true, false}) {
            // The chart is sized and laid out by hand so that drawing has a 400 × 300 area outside
            // any activity.
            MyChartHistogram chart = new MyChartHistogram(RuntimeEnvironment.getApplication());
            chart.setLayoutParams(new ViewGroup.LayoutParams(400, 300));
            chart.layout(0, 0, 400, 300);
            MyChartHistogram.ChartHistogramHolder holder = new MyChartHistogram.ChartHistogramHolder();
            holder.ItemValuesMap = new ArrayMap<>();
            // An item with an empty sub-item list is the edge case; the test passes if starting
            // and drawing do not throw, in both orientations.
            holder.ItemValuesMap.put("钢琴", new ArrayList<MyChartHistogram.SubItemValuesHolder>());
            holder.IsHorizontal = horizontal;
            holder.EnableAnimation = false;
            chart.start(holder);
            chart.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        }
    }
}
