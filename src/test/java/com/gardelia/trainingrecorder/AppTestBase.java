package com.gardelia.trainingrecorder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import utils.MyUtils;

/**
 * Shared by the tests: the app is started by Robolectric through the manifest, as a new
 * process would be, and trainings are stored through AppTrainingDb.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Before
    public void newProcess() throws Exception {
        // A new process starts without a remembered tab; the static outlives one test here.
        Field tab = ActivityMain.class.getDeclaredField("mCurrentTab");
        tab.setAccessible(true);
        tab.set(null, null);
    }

    protected static AppTrainingDb db() {
        return AppTrainingDb.getInstance();
    }

    protected static ActivityMain startMain() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        settle(main);
        return main;
    }

    /** Lets the screen draw frames for a second, as a device does, so scrolls and posts finish. */
    protected static void settle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(
                Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(17, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String s) {
        ((TextView) activity.findViewById(id)).setText(s);
    }

    /** The first view of the class at or under v, depth first; null when there is none. */
    protected static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    protected static ArrayList<DataRecorder> records() {
        return db().queryRecorderHistoryAll(null);
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle(activity);
    }

    /** Stores a training as ActivityAddTraining does, its next lesson starting at the given time. */
    protected static DataTrainingInfo storeTraining(String name, String user, int grade, String classify,
                                                    String repeat, String repeatDetail, long nextRecordTime) {
        DataTrainingInfo info = new DataTrainingInfo();
        info.name = name;
        info.user = user;
        info.grade = grade;
        info.classify = classify;
        info.address = "湖墅南路";
        info.total = 10;
        info.money = 2000;
        info.perMoney = 200;
        info.duration = 90 * 60 * 1000L;
        info.alarmRepeat = repeat;
        info.alarmRepeatDetail = repeatDetail;
        info.startTime = MyUtils.getDeltaMilliseconds(nextRecordTime);
        info.nextRecordTime = nextRecordTime;
        info.registerDate = System.currentTimeMillis();
        info.status = db().getStatus(info);
        db().addTrainingInfo(info);
        return info;
    }
}
