/*
 * Keeps the app's SQLite storage. On start it opens two database files, creates the TrainingInfo,
 * Recorder and User tables in the second one, and attaches that file to the first under the alias
 * User. Column/value maps from callers are turned into WHERE text by constructConditionStr and
 * constructFunConditionStr. That text is then run against the user database by query, isRowExist,
 * updateTableRow and deleteTableRow. Cursor rows become DataRecorder and DataTrainingInfo objects,
 * and those objects become ContentValues again for inserts. Whether a value is written as a number
 * is decided by column name through isIntegerField, and every database call needs onCreate to have
 * run first.
 */
package com.gardelia.trainingrecorder;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.LocationManager;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;

import utils.MyBaiDuMapManager;
import utils.MyUtils;

/**
 * Runs as the Android Application object, so one instance exists per process and its onCreate
 * prepares the databases before the database methods below can work.
 */
public class AppTrainingDb extends Application {
    /**
     * Codes returned by getStatus. CLOSED is also its fallback once the counter reaches or passes
     * the total.
     */
    public static final int STATUS_CLOSED = 0;
    public static final int STATUS_NOT_START = 1;
    public static final int STATUS_RUNNING = 2;
    /**database section*/
    //name
    private static final String MAIN_DB_NAME = "trainingRecorder.db";
    /**
     * Both files are opened by name in app-private storage by createDb. The three tables are
     * created in this user database, and every read and write below goes to it.
     */
    private static final String USER_DB_NAME = "User.trainingRecorder.db";
    /**
     * createDb only stamps this number on both databases when the main one reports a different
     * version. Table definitions are left as they are.
     */
    private static final int DB_VERSION = 1;
    //table name section
    public static final String TR_INFO_TABLE = "TrainingInfo";
    /**
     * Table names are put straight into raw SQL by queryCursorAll and queryDistinctRows, as well
     * as passed to the SQLiteDatabase helpers.
     */
    public static final String RECORDER_TABLE = "Recorder";
    public static final String USER_TABLE = "User";
    //date and time
    public static final String FORMAT_DATE = "yyyy-MM-dd";
    public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_DATE_TIME_CN = "yyyy年M月d日 HH:mm:ss";
    public static final String FORMAT_DATE_CN = "yyyy年M月d日";
    public static final String FORMAT_TIME = "HH:mm:ss";
    /**
     * Column names whose values are parsed as Long when building conditions and updates. The check
     * goes by name alone, so it applies to every table that has a column of that name.
     */
    private static final String[] mIntegerValue = { "money", "total", "perMoney", "grade", "duration", "age", "current", "registerDate", "startTime", "nextRecordTime", "alarmStartTime", "alarmIntervalTime", "status", "counter", "date", "realDuration"};
    //field name section
    public static final String TR_INFO_NAME = "name";
    public static final String TR_INFO_USER = "user";
    public static final String TR_INFO_ADDRESS = "address";
    public static final String TR_INFO_LOCATION = "location";
    public static final String TR_INFO_TRAINING_PHONE = "trainingPhone";
    public static final String TR_INFO_MONEY = "money";
    public static final String TR_INFO_TOTAL = "total";
    public static final String TR_INFO_PER_MONEY = "perMoney";
    public static final String TR_INFO_GRADE = "grade";
    public static final String TR_INFO_DURATION = "duration";
    public static final String TR_INFO_ALARM_REPEAT = "alarmRepeat";
    public static final String TR_INFO_ALARM_REPEAT_DETAIL = "alarmRepeatDetail";
    public static final String TR_INFO_START_TIME = "startTime";
    public static final String TR_INFO_NEXT_RECORD_TIME = "nextRecordTime";
    public static final String TR_INFO_GENDER = "gender";
    public static final String TR_INFO_AGE = "age";
    public static final String TR_INFO_CLASSIFY = "classify";
    /**
     * The training counter lives in a column called current, which is why current appears in the
     * integer-column list.
     */
    public static final String TR_INFO_COUNTER = "current";
    public static final String TR_INFO_REGISTER_DATE_TIME = "registerDate";
    public static final String TR_INFO_HOST_PHONE = "hostPhone";
    public static final String TR_INFO_STATUS = "status";
    /**
     * Private because SQLite assigns it. getTrInfoFromCursor reads it back, but
     * getTrInfoCvsFromData never writes it.
     */
    private static final String TR_INFO_ID = "id";
    public static final String TR_INFO_ALARM_START_TIME = "alarmStartTime";
    public static final String TR_INFO_ALARM_INTERVAL_TIME = "alarmIntervalTime";
    /**
     * Same column name as TR_INFO_NAME. isIntegerField treats both alike because its check goes by
     * name alone.
     */
    public static final String RECORDER_TRAINING_NAME = "name";
    public static final String RECORDER_COUNTER = "counter";
    public static final String RECORDER_DATE = "date";
    public static final String RECORDER_COMMENT = "comment";
    public static final String RECORDER_USER = "user";
    public static final String RECORDER_ID = "id";
    public static final String RECORDER_CLASSIFY = "classify";
    public static final String RECORDER_GRADE = "grade";
    public static final String RECORDER_GUARD = "guard";
    //this field is the duration of single training
    public static final String RECORDER_REAL_DURATION = "realDuration";
    /**
     * User table columns. Age is declared TEXT here, yet conditions on age are still parsed as
     * Long because of the name-based check.
     */
    private static final String USER_ID = "id";
    private static final String USER_USER = "user";//varchar
    private static final String USER_ACCOUNT = "account";//varchar
    private static final String USER_CITY = "city";//varchar
    private static final String USER_GENDER = "gender";//varchar
    private static final String USER_AGE = "age";
    private static final String USER_HOST_PHONE = "hostPhone";
    private static final String USER_TR_ADDRESS = "trainingAddress";//varchar
    private static final String USER_TR_LOCATION = "trainingLocation";
    private static final String USER_HOST_LOCATION = "hostLocation";
    /**
     * Assigned as the last step of onCreate, so it stays null until then.
     */
    private static AppTrainingDb mInstance;
    /**other variable*/
    private MyBaiDuMapManager mBaiDuMap = null;
    /**
     * Filled in onCreate before the databases are opened. Both fields are null while the
     * constructor runs.
     */
    public TelephonyManager pTelephonyManager = null;
    public LocationManager pLocationManager = null;
    //Training info input
    public final String[] pRequestedTrInfoInputFields = { TR_INFO_NAME, TR_INFO_USER, TR_INFO_ADDRESS, TR_INFO_GRADE, TR_INFO_TOTAL, TR_INFO_START_TIME, TR_INFO_DURATION, TR_INFO_ALARM_REPEAT, TR_INFO_ALARM_REPEAT_DETAIL};
    //variable
    private final String mTrInfoField;
    private final String mRecorderField;
    private final String mUserField;
    /**
     * Opened in createDb and left null if opening throws. mMainDb is used only to attach and
     * detach the user file, while all queries, inserts, updates and deletes go through mUserDb.
     */
    private SQLiteDatabase mMainDb;
    private SQLiteDatabase mUserDb;

    /**
     * Returns null until onCreate has finished, because mInstance is set only after createDb and
     * the map manager.
     */
    public static AppTrainingDb getInstance() {
        return mInstance;
    }

    /**
     * Each table's id column is INTEGER PRIMARY KEY AUTOINCREMENT, so inserts leave id out and
     * SQLite hands out increasing values.
     */
    public AppTrainingDb() {
        mTrInfoField = TR_INFO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TR_INFO_NAME + " TEXT, " +
                TR_INFO_ADDRESS + " TEXT, " +
                TR_INFO_LOCATION + " TEXT, " +
                TR_INFO_TRAINING_PHONE + " TEXT, " +
                TR_INFO_MONEY + " INTEGER, " +
                TR_INFO_TOTAL + " INTEGER, " +
                TR_INFO_PER_MONEY + " INTEGER, " +
                TR_INFO_GRADE + " INTEGER, " +
                TR_INFO_DURATION + " INTEGER, " +
                TR_INFO_ALARM_REPEAT + " TEXT, " +
                TR_INFO_ALARM_REPEAT_DETAIL + " TEXT, " +
                TR_INFO_START_TIME + " INTEGER, " +
                TR_INFO_NEXT_RECORD_TIME + " INTEGER, " +
                TR_INFO_USER + " TEXT, " +
                TR_INFO_GENDER + " TEXT, " +
                TR_INFO_AGE + " INTEGER, " +
                TR_INFO_CLASSIFY + " TEXT, " +
                TR_INFO_COUNTER + " INTEGER, " +
                TR_INFO_REGISTER_DATE_TIME + " TEXT, " +
                TR_INFO_HOST_PHONE + " TEXT, " +
                TR_INFO_STATUS + " INTEGER, " +
                TR_INFO_ALARM_START_TIME + " INTEGER, " +
                TR_INFO_ALARM_INTERVAL_TIME + " INTEGER";
        // realDuration is the only DOUBLE column. date is INTEGER and is read back with getLong.
        mRecorderField = RECORDER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + RECORDER_COUNTER + " INTEGER, " +
                RECORDER_DATE + " INTEGER, " +
                RECORDER_COMMENT + " TEXT, " +
                RECORDER_USER + " TEXT, " +
                RECORDER_CLASSIFY + " TEXT, " +
                RECORDER_TRAINING_NAME + " TEXT, " +
                RECORDER_GRADE + " INTEGER, " +
                RECORDER_GUARD + " TEXT, " +
                RECORDER_REAL_DURATION + " DOUBLE";
        mUserField = USER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                USER_ACCOUNT + " TEXT, " +
                USER_CITY + " TEXT, " +
                USER_USER + " TEXT, " +
                USER_GENDER + " TEXT, " +
                USER_AGE + " TEXT, " +
                USER_HOST_PHONE + " TEXT, " +
                USER_HOST_LOCATION + " TEXT, " +
                USER_TR_ADDRESS + " TEXT, " +
                USER_TR_LOCATION + " TEXT";
        // The databases stay null until onCreate calls createDb.
        mMainDb = null;
        mUserDb = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // System services are fetched before createDb and kept in public fields, so other code can
        // reach them through getInstance.
        pLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        pTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // createDb runs before mInstance is published, so getInstance never returns an instance
        // whose databases have not yet been opened, or failed to open.
        createDb();
        mBaiDuMap = new MyBaiDuMapManager(getApplicationContext());
        mInstance = this;
    }

    @Override
    public void onTerminate() {
        Log.d("AppTrainingDb", "onTerminate");
        // The map manager is released before the superclass call, and the databases are closed
        // last.
        mBaiDuMap.OnDestroy();
        super.onTerminate();
        // next do stuff that needs to be done when the app is closing;
        closeDB();
    }

    public void closeDB() {
        // such as closing the database
        mMainDb.execSQL("DETACH  DATABASE 'User';");
        mUserDb.close();
        mMainDb.close();
    }

    //interface
    public void addRecorder(DataRecorder dataRecorder) {
        // Copies every Recorder field except id, which SQLite assigns. SQLiteDatabase.insert
        // reports failure by returning -1 rather than throwing, and that case is only logged.
        ContentValues contentValues = new ContentValues();
        contentValues.put(RECORDER_COUNTER, dataRecorder.counter);
        contentValues.put(RECORDER_DATE, dataRecorder.date);
        contentValues.put(RECORDER_COMMENT, dataRecorder.comment);
        contentValues.put(RECORDER_USER, dataRecorder.user);
        contentValues.put(RECORDER_CLASSIFY, dataRecorder.classify);
        contentValues.put(RECORDER_TRAINING_NAME, dataRecorder.trainingName);
        contentValues.put(RECORDER_GRADE, dataRecorder.grade);
        contentValues.put(RECORDER_GUARD, dataRecorder.guard);
        contentValues.put(RECORDER_REAL_DURATION, dataRecorder.realDuration);
        if (mUserDb.insert(RECORDER_TABLE, null, contentValues) == -1)
            Log.e("error:", "fail to insert TrainingInfo");
    }

    private void addUser(String pName) {
    }

    /**
     * Inserts one TrainingInfo row built by getTrInfoCvsFromData. A failed insert is only logged,
     * and null is returned whether the insert works or not.
     */
    public ArrayList<String> addTrainingInfo(DataTrainingInfo dataTrainingInfo) {
        if (mUserDb.insert(TR_INFO_TABLE, null, getTrInfoCvsFromData(dataTrainingInfo)) == -1)
            Log.e("addTrainingInfo", "fail to insert TrainingInfo");
        return null;
    }

    /**
     * Writes each pair as key = value and joins the pairs with AND, with a space at each end; keys
     * are written as given. Integer columns go through Long.valueOf, so a non-numeric or null
     * value throws NumberFormatException. Other values are single-quoted, and a null text value
     * becomes the literal 'null'. Keys follow the ArrayMap's slot order, which follows key hash
     * codes rather than insertion order. Example: {name: O'Neil, total: 10} can give " name =
     * 'O''Neil' AND total = 10 ". A null map is logged and returns null, and an empty map returns
     * two spaces.
     */
    public String constructConditionStr(ArrayMap<String, String> pCondition) {
        String ret = null;
        if (pCondition == null)
            Log.e("constructConditionStr", "wrong input");
        else {
            StringBuilder b = new StringBuilder(" ");
            for (String key : pCondition.keySet()) {
                if (isIntegerField(key))
                    b.append(key)
                            .append(" = ")
                            .append(Long.valueOf(pCondition.get(key)));
                else
                    // quotes inside the value are doubled so they stay part of the literal
                    b.append(key)
                            .append(" = ")
                            .append("'")
                            .append(String.valueOf(pCondition.get(key)).replace("'", "''"))
                            .append("'");
                // indexOfKey gives the key's slot, and keySet walks slots in that same order, so
                // AND is left off only after the last slot.
                if (pCondition.indexOfKey(key) < pCondition.size() - 1)
                    b.append(" AND ");
            }
            b.append(" ");
            ret = b.toString();
        }
        return ret;
    }

    /**
     * A null map gives a null WHERE clause, and SQLiteDatabase.delete then removes every row of
     * the table. The count of deleted rows is not returned.
     */
    public void deleteTableRow(String pTablename, ArrayMap<String, String> pConditions) {
        mUserDb.delete(pTablename, constructConditionStr(pConditions), null);
    }

    /**
     * Works from counter and total alone, ignoring the stored status field. With total 10: counter
     * 3 gives RUNNING, counter 10 or 12 gives CLOSED, and counter 0 gives NOT_START. A negative
     * counter also falls through to CLOSED, and counter 0 is NOT_START even when total is 0.
     */
    public int getStatus(DataTrainingInfo pTrInfoData) {
        if (pTrInfoData.counter > 0 && pTrInfoData.counter < pTrInfoData.total)
            return STATUS_RUNNING;
        else if (pTrInfoData.counter == 0)
            return STATUS_NOT_START;
        else
            return STATUS_CLOSED;
    }

    /**
     * Runs a full query with both maps and only looks at the row count. The cursor is closed
     * before returning, and two null maps match every row, so any non-empty table counts as a hit.
     */
    public boolean isRowExist(String pTablename, ArrayMap<String, String> pConditions, ArrayMap<String, String> pFunConditions) {
        Cursor pCursor = query(pTablename, null, pConditions, pFunConditions, null);
        if (pCursor == null)
            return false;
        else if (pCursor.getCount() > 0) {
            pCursor.close();
            return true;
        } else {
            pCursor.close();
            return false;
        }

    }

    /**
     * Linear, case-sensitive scan of mIntegerValue. A null or unknown name returns false and is
     * treated as text.
     */
    public boolean isIntegerField(String pField) {
        for (String field : mIntegerValue)
            if (field.equals(pField))
                return true;
        return false;
    }

    /**
     * True only for exactly one matching row. Zero rows, several rows or a null cursor all give
     * false.
     */
    public boolean isSingleRow(String pTablename, ArrayMap<String, String> pConditions, ArrayMap<String, String> pFunConditions) {
        Cursor pCursor = query(pTablename, null, pConditions, pFunConditions, null);
        if (pCursor == null)
            return false;
        else if (pCursor.getCount() == 1) {
            pCursor.close();
            return true;
        } else {
            pCursor.close();
            return false;
        }

    }

    /**
     * pColumns is used both as the SELECT list and as the name looked up with getColumnIndex, so
     * it has to be a single plain column name. Integer columns are read with getLong and turned
     * into decimal strings, so the list always holds strings. An empty table gives an empty list,
     * and null is returned only when no cursor comes back.
     */
    public ArrayList<String> queryDistinctRows(String pTablename, String pColumns) {
        ArrayList<String> retData = null;
        StringBuilder b = new StringBuilder("SELECT DISTINCT ");
        b.append(pColumns)
                .append(" FROM ")
                .append(pTablename);
        Cursor pCursor = mUserDb.rawQuery(b.toString(), null);
        if (pCursor != null) {
            retData = new ArrayList<>();
            while (pCursor.moveToNext()) {
                if (isIntegerField(pColumns))
                    retData.add(String.valueOf(pCursor.getLong(pCursor.getColumnIndex(pColumns))));
                else
                    retData.add(pCursor.getString(pCursor.getColumnIndex(pColumns)));
            }
            pCursor.close();
        }
        return retData;
    }

    //this function only return the first row, make sure check the data in pConditions
    public DataRecorder queryOneRecorderData(ArrayMap<String, String> pConditions) {
        DataRecorder ret = null;
        Cursor pCursor = query(RECORDER_TABLE, null, pConditions, null, null);
        if (pCursor != null) {
            // Only more than one match is reported. Java assert statements run only when
            // assertions are enabled, so otherwise execution goes on and the first row is used.
            if (pCursor.getCount() > 0 && pCursor.getCount() != 1) {
                Log.e("queryTrInfoData", "get wrong cursor");
                assert false;
            }
            // moveToFirst is false for an empty result, which leaves ret null. Both branches close
            // the cursor.
            if (pCursor.moveToFirst()) {
                ret = getRecorderFromCursor(pCursor);
                pCursor.close();
            } else
                pCursor.close();
        }
        return ret;
    }
    /**
     * Adds the verbatim expressions from pFunConditions to the plain conditions. Unlike
     * queryOneRecorderData, it also logs when nothing matches, and an empty result still returns
     * null.
     */
    public DataRecorder queryOneRecorderDataWithFunction(ArrayMap<String, String> pConditions, ArrayMap<String, String> pFunConditions) {
        DataRecorder ret = null;
        Cursor pCursor = query(RECORDER_TABLE, null, pConditions, pFunConditions, null);
        if (pCursor != null) {
            if (pCursor.getCount() != 1) {
                Log.e("queryTrInfoData", "get wrong cursor");
                assert false;
            }
            if (pCursor.moveToFirst()) {
                ret = getRecorderFromCursor(pCursor);
                pCursor.close();
            } else
                pCursor.close();
        }
        return ret;
    }

    /**
     * Logs whenever the match count is not exactly one, including zero. With several matches it
     * still returns the first row, and with none it returns null.
     */
    public DataTrainingInfo queryOneTrInfoData(ArrayMap<String, String> pConditions) {
        DataTrainingInfo ret = null;
        Cursor pCursor = query(TR_INFO_TABLE, null, pConditions, null, null);
        if (pCursor != null) {
            if (pCursor.getCount() != 1) {
                Log.e("queryTrInfoData", "get wrong cursor");
                assert false;
            }
            if (pCursor.moveToFirst()) {
                ret = getTrInfoFromCursor(pCursor);
                pCursor.close();
            } else
                pCursor.close();
        }
        return ret;
    }

    /**
     * Reads every Recorder row through queryCursorAll. Null means no cursor came back; otherwise
     * the list may be empty. Rows follow pOrderBy, and with a null map SQLite's order is
     * unspecified.
     */
    public ArrayList<DataRecorder> queryRecorderHistoryAll(ArrayMap<String, Boolean> pOrderBy) {
        ArrayList<DataRecorder> trInfoRecorder = new ArrayList<>();
        Cursor pCursor = queryCursorAll(RECORDER_TABLE, pOrderBy);
        if (pCursor == null) {
            trInfoRecorder = null;
        } else {
            while (pCursor.moveToNext()) {
                trInfoRecorder.add(getRecorderFromCursor(pCursor));
            }
            pCursor.close();
        }
        return trInfoRecorder;
    }

    /**
     * A null pConditions gives an empty selection, so all Recorder rows are returned. Function
     * conditions are not accepted here.
     */
    public ArrayList<DataRecorder> queryRecorderHistoryList(ArrayMap<String, String> pConditions, ArrayMap<String, Boolean> pOrderBy) {
        ArrayList<DataRecorder> trInfoRecorder = null;
        ArrayList<DataRecorder> trInfoData = new ArrayList<>();
        Cursor pCursor = query(RECORDER_TABLE, null, pConditions, null, pOrderBy);
        if (pCursor != null) {
            while (pCursor.moveToNext()) {
                trInfoData.add(getRecorderFromCursor(pCursor));
            }
            pCursor.close();
            trInfoRecorder = trInfoData;
        }
        return trInfoRecorder;
    }

    /**
     * Same shape as queryRecorderHistoryAll but for TrainingInfo rows: null only without a cursor,
     * otherwise a list that may be empty.
     */
    public ArrayList<DataTrainingInfo> queryTrInfoAll(ArrayMap<String, Boolean> pOrderBy) {
        ArrayList<DataTrainingInfo> trInfo = new ArrayList<>();
        Cursor pCursor = queryCursorAll(TR_INFO_TABLE, pOrderBy);
        if (pCursor == null) {
            trInfo = null;
        } else {
            while (pCursor.moveToNext()) {
                trInfo.add(getTrInfoFromCursor(pCursor));
            }
            pCursor.close();
        }
        return trInfo;
    }

    /**
     * Joins plain and function conditions into one selection string. When both maps are null the
     * string is empty and every row matches. Null pColumns selects every column, which
     * getRecorderFromCursor and getTrInfoFromCursor need because they look up each column by name.
     * The order text is built with isPrivate true, leaving out the ORDER BY keyword that
     * SQLiteDatabase.query adds itself. No selection arguments are passed, because the values are
     * already inside the string.
     */
    public Cursor query(String pTablename, ArrayList<String> pColumns,
                        ArrayMap<String, String> pConditions, ArrayMap<String, String> pFunConditions, ArrayMap<String, Boolean> pOrderBy) {
        StringBuilder b = new StringBuilder();
        if(pConditions != null)
            b.append(constructConditionStr(pConditions));
        if(pFunConditions != null) {
            // AND goes in only when both parts are present, so a lone function condition does not
            // begin with AND.
            if(pConditions != null)
                b.append(" AND ");
            b.append(constructFunConditionStr(pFunConditions));
        }
        return mUserDb.query(pTablename, (pColumns == null ? null : MyUtils.toArray(pColumns)), b.toString(), null, null, null, constructOrderStr(pOrderBy, true));
    }

    /**
     * Runs the caller's SQL unchanged against the user database. The caller gets the cursor and
     * has to close it.
     */
    public Cursor queryRaw(String pQuery) {
        return mUserDb.rawQuery(pQuery, null);
    }

    /**
     * Returns false after logging if either map is null or no row matches pConditions. Matching
     * first runs a separate isRowExist query before the update itself.
     */
    public boolean updateTableRow(String pTablename, ArrayMap<String, String> pConditions, ArrayMap<String, String> pUpdates) {
        if (pConditions == null)
            Log.e("updateTableRow", "keys were null");
        else if (pUpdates == null)
            Log.e("updateTableRow", "values were null");
            //check whether key exist
        else if (!isRowExist(pTablename, pConditions, null))
            Log.e("updateTableRow", "table doesn't exist");
        else {
            // Integer columns are parsed with Long.valueOf, so a non-numeric value throws
            // NumberFormatException before anything is written. Other values are stored as
            // strings.
            ContentValues contentValues = new ContentValues();
            for (String key : pUpdates.keySet()) {
                if (isIntegerField(key))
                    contentValues.put(key, Long.valueOf(pUpdates.get(key)));
                else
                    contentValues.put(key, pUpdates.get(key));

            }
            // The WHERE clause is rebuilt from pConditions. True is returned without checking the
            // row count that update reports.
            mUserDb.update(pTablename, contentValues, constructConditionStr(pConditions), null);
            return true;
        }
        return false;
    }

    /**
     * Same joining and ordering as constructConditionStr, but each value goes in verbatim with no
     * quoting or parsing, so SQLite reads it as an expression such as another column. For example,
     * {grade: total} gives " grade = total ". A null map is logged and returns null.
     */
    private String constructFunConditionStr(ArrayMap<String, String> pFunConditions) {
        String ret = null;
        if (pFunConditions == null) {
            Log.e("constructConditionStr", "wrong input");
        } else {
            StringBuilder b = new StringBuilder(" ");
            for (String key : pFunConditions.keySet()) {
                b.append(key)
                        .append(" = ")
                        .append(pFunConditions.get(key));
                if (pFunConditions.indexOfKey(key) < pFunConditions.size() - 1)
                    b.append(" AND ");
            }
            b.append(" ");
            ret = b.toString();
        }
        return ret;
    }

    /**
     * Builds "column ASC" or "column DESC" for each entry, where true means ascending, with commas
     * between entries. isPrivate true leaves out ORDER BY for SQLiteDatabase.query, and false adds
     * it for the raw SQL in queryCursorAll. Example: {date: false} with isPrivate false gives "
     * ORDER BY date DESC". A null map returns null, meaning no ordering, and each value must be
     * non-null because it is unboxed.
     */
    private String constructOrderStr(ArrayMap<String, Boolean> pOrderBy, Boolean isPrivate) {
        String ret = null;
        if (pOrderBy == null)
            return null;
        else {
            StringBuilder b = new StringBuilder(" ");
            if(!isPrivate)
                b.append("ORDER BY ");
            for (String key : pOrderBy.keySet()) {
                String ascStr = pOrderBy.get(key) ? " ASC" : " DESC";
                b.append(key).append(ascStr);
                if (pOrderBy.indexOfKey(key) < pOrderBy.size() - 1)
                    b.append(", ");
            }
            ret = b.toString();
        }
        return ret;
    }

    /**
     * Uses the same quoting and Long parsing as constructConditionStr but joins with commas,
     * giving SET-style text. For example, {grade: 3, name: A} can give " grade = 3, name = 'A' ",
     * in hash-based key order.
     */
    private String constructSetStr(ArrayMap<String, String> pValues) {
        String ret = null;
        if (pValues == null) {
            Log.e("constructSetStr", "wrong input");
        } else {
            StringBuilder b = new StringBuilder(" ");
            for (String key : pValues.keySet()) {
                if (isIntegerField(key))
                    b.append(key)
                            .append(" = ")
                            .append(Long.valueOf(pValues.get(key)));
                else
                    b.append(key)
                            .append(" = ")
                            .append("'")
                            .append(String.valueOf(pValues.get(key)).replace("'", "''"))
                            .append("'");
                if (pValues.indexOfKey(key) < pValues.size() - 1)
                    b.append(", ");
            }
            b.append(" ");
            ret = b.toString();
        }
        return ret;
    }

    /**
     * Opens the main file first, then the user file. If either open throws SQLiteException, the
     * method logs and returns early, skipping table creation, the version stamp and the attach.
     */
    private void createDb() {
        try {
            mMainDb = openOrCreateDatabase(MAIN_DB_NAME, MODE_PRIVATE, null);
        } catch (SQLiteException e) {
            Log.e("AppTrainingDb", "Create main database fail");
            return;
        }

        try {
            mUserDb = openOrCreateDatabase(USER_DB_NAME, MODE_PRIVATE, null);
        } catch (SQLiteException e) {
            Log.e("AppTrainingDb", "Create main database fail");
            return;
        }
        // Tables are created before the attach, so the alias exposes them as soon as it exists.
        createUserTables();
        // The version is compared only on the main database, and both are then set together.
        if (mMainDb.getVersion() != DB_VERSION) {
            mUserDb.setVersion(DB_VERSION);
            mMainDb.setVersion(DB_VERSION);
        }
        // Attaching under the alias User makes the user file's tables reachable from mMainDb as
        // User.TableName. closeDB detaches the same alias.
        mMainDb.execSQL("ATTACH DATABASE '" + mUserDb.getPath() + "' AS 'User';");
    }

    /**
     * Creates all three tables inside one transaction, so they are created together or not at all.
     * IF NOT EXISTS lets later starts keep existing tables and their rows, which also means edits
     * to the field strings do not reach tables that already exist.
     */
    private void createUserTables() {

        mUserDb.beginTransaction();
        try {
            mUserDb.execSQL("CREATE TABLE IF NOT EXISTS " + TR_INFO_TABLE + "(" + mTrInfoField + ")");
            mUserDb.execSQL("CREATE TABLE IF NOT EXISTS " + RECORDER_TABLE + "(" + mRecorderField + ")");
            mUserDb.execSQL("CREATE TABLE IF NOT EXISTS " + USER_TABLE + "(" + mUserField + ")");
            // Without this call endTransaction rolls back. If execSQL throws, this line is skipped
            // and the finally block undoes the partial work.
            mUserDb.setTransactionSuccessful();
        } finally {
            Log.d("createUserTables", "fail to create training tables");
            mUserDb.endTransaction();
        }
    }

    /**
     * The ORDER BY text from constructOrderStr starts with a space, so it can be appended directly
     * after the table name.
     */
    private Cursor queryCursorAll(String pTablename, ArrayMap<String, Boolean> pOrderBy) {
        if(pOrderBy == null)
            return mUserDb.rawQuery("SELECT * FROM " + pTablename, null);
        else
            return mUserDb.rawQuery("SELECT * FROM " + pTablename + constructOrderStr(pOrderBy, false), null);
    }

    /**
     * Same field mapping as addRecorder, with id left out so AUTOINCREMENT assigns it.
     */
    private ContentValues getRecorderCvsFromData(DataRecorder pDataRecorder) {
        ContentValues v = new ContentValues();
        v.put(RECORDER_COUNTER, pDataRecorder.counter);
        v.put(RECORDER_DATE, pDataRecorder.date);
        v.put(RECORDER_COMMENT, pDataRecorder.comment);
        v.put(RECORDER_USER, pDataRecorder.user);
        v.put(RECORDER_CLASSIFY, pDataRecorder.classify);
        v.put(RECORDER_TRAINING_NAME, pDataRecorder.trainingName);
        v.put(RECORDER_GRADE, pDataRecorder.grade);
        v.put(RECORDER_GUARD, pDataRecorder.guard);
        v.put(RECORDER_REAL_DURATION, pDataRecorder.realDuration);
        return v;
    }

    /**
     * Each column is looked up by name, so the cursor must contain all Recorder columns. A NULL
     * INTEGER column reads as 0, and a NULL TEXT column reads as null.
     */
    private DataRecorder getRecorderFromCursor(Cursor pCursor){
        DataRecorder dataRecorder = new DataRecorder();
        dataRecorder.id = pCursor.getInt(pCursor.getColumnIndex(RECORDER_ID));
        dataRecorder.counter = pCursor.getInt(pCursor.getColumnIndex(RECORDER_COUNTER));
        dataRecorder.date = pCursor.getLong(pCursor.getColumnIndex(RECORDER_DATE));
        dataRecorder.comment=pCursor.getString(pCursor.getColumnIndex(RECORDER_COMMENT));
        dataRecorder.user = pCursor.getString(pCursor.getColumnIndex(RECORDER_USER));
        dataRecorder.classify = pCursor.getString(pCursor.getColumnIndex(RECORDER_CLASSIFY));
        dataRecorder.trainingName = pCursor.getString(pCursor.getColumnIndex(RECORDER_TRAINING_NAME));
        dataRecorder.grade = pCursor.getInt(pCursor.getColumnIndex(RECORDER_GRADE));
        dataRecorder.guard = pCursor.getString(pCursor.getColumnIndex(RECORDER_GUARD));
        dataRecorder.realDuration = pCursor.getLong(pCursor.getColumnIndex(RECORDER_REAL_DURATION));

        return dataRecorder;
    }

    /**
     * Needs every TrainingInfo column in the cursor, as produced by query with null columns or by
     * SELECT *. NULL integer columns read as 0.
     */
    private DataTrainingInfo getTrInfoFromCursor(Cursor pCursor) {
        DataTrainingInfo dataTrainingInfo = new DataTrainingInfo();
        dataTrainingInfo.id = pCursor.getInt(pCursor.getColumnIndex(TR_INFO_ID));
        dataTrainingInfo.name = pCursor.getString(pCursor.getColumnIndex(TR_INFO_NAME));
        dataTrainingInfo.address = pCursor.getString(pCursor.getColumnIndex(TR_INFO_ADDRESS));
        dataTrainingInfo.location = pCursor.getString(pCursor.getColumnIndex(TR_INFO_LOCATION));
        dataTrainingInfo.trainingPhone = pCursor.getString(pCursor.getColumnIndex(TR_INFO_TRAINING_PHONE));
        dataTrainingInfo.money = pCursor.getInt(pCursor.getColumnIndex(TR_INFO_MONEY));
        dataTrainingInfo.total = pCursor.getInt(pCursor.getColumnIndex(TR_INFO_TOTAL));
        dataTrainingInfo.perMoney = pCursor.getInt(pCursor.getColumnIndex(TR_INFO_PER_MONEY));
        dataTrainingInfo.grade = pCursor.getInt(pCursor.getColumnIndex(TR_INFO_GRADE));
        dataTrainingInfo.duration = pCursor.getLong(pCursor.getColumnIndex(TR_INFO_DURATION));
        dataTrainingInfo.alarmRepeat = pCursor.getString(pCursor.getColumnIndex(TR_INFO_ALARM_REPEAT));
        dataTrainingInfo.alarmRepeatDetail = pCursor.getString(pCursor.getColumnIndex(TR_INFO_ALARM_REPEAT_DETAIL));
        dataTrainingInfo.startTime = pCursor.getLong(pCursor.getColumnIndex(TR_INFO_START_TIME));
        dataTrainingInfo.nextRecordTime = pCursor.getLong(pCursor.getColumnIndex(TR_INFO_NEXT_RECORD_TIME));
        dataTrainingInfo.user = pCursor.getString(pCursor.getColumnIndex(TR_INFO_USER));
        dataTrainingInfo.gender = pCursor.getString(pCursor.getColumnIndex(TR_INFO_GENDER));
        dataTrainingInfo.age = pCursor.getInt(pCursor.getColumnIndex(TR_INFO_AGE));
        dataTrainingInfo.classify = pCursor.getString(pCursor.getColumnIndex(TR_INFO_CLASSIFY));
        dataTrainingInfo.counter = pCursor.getInt(pCursor.getColumnIndex(TR_INFO_COUNTER));
        dataTrainingInfo.registerDate = pCursor.getLong(pCursor.getColumnIndex(TR_INFO_REGISTER_DATE_TIME));
        dataTrainingInfo.status = pCursor.getInt(pCursor.getColumnIndex(TR_INFO_STATUS));
        dataTrainingInfo.hostPhone = pCursor.getString(pCursor.getColumnIndex(TR_INFO_HOST_PHONE));
        dataTrainingInfo.alarmStartTime = pCursor.getLong(pCursor.getColumnIndex(TR_INFO_ALARM_START_TIME));
        dataTrainingInfo.alarmIntervalTime = pCursor.getLong(pCursor.getColumnIndex(TR_INFO_ALARM_INTERVAL_TIME));
        return dataTrainingInfo;
    }

    /**
     * Copies every field except id. status is written exactly as it is held in the object and is
     * not recomputed with getStatus.
     */
    private ContentValues getTrInfoCvsFromData(DataTrainingInfo pTrInfo) {
        ContentValues trInfo = new ContentValues();
        trInfo.put(TR_INFO_NAME, pTrInfo.name);
        trInfo.put(TR_INFO_ADDRESS, pTrInfo.address);
        trInfo.put(TR_INFO_LOCATION, pTrInfo.location);
        trInfo.put(TR_INFO_TRAINING_PHONE, pTrInfo.trainingPhone);
        trInfo.put(TR_INFO_MONEY, pTrInfo.money);
        trInfo.put(TR_INFO_TOTAL, pTrInfo.total);
        trInfo.put(TR_INFO_PER_MONEY, pTrInfo.perMoney);
        trInfo.put(TR_INFO_GRADE, pTrInfo.grade);
        trInfo.put(TR_INFO_DURATION, pTrInfo.duration);
        trInfo.put(TR_INFO_ALARM_REPEAT, pTrInfo.alarmRepeat);
        trInfo.put(TR_INFO_ALARM_REPEAT_DETAIL, pTrInfo.alarmRepeatDetail);
        trInfo.put(TR_INFO_START_TIME, pTrInfo.startTime);
        trInfo.put(TR_INFO_NEXT_RECORD_TIME, pTrInfo.nextRecordTime);
        trInfo.put(TR_INFO_USER, pTrInfo.user);
        trInfo.put(TR_INFO_GENDER, pTrInfo.gender);
        trInfo.put(TR_INFO_AGE, pTrInfo.age);
        trInfo.put(TR_INFO_CLASSIFY, pTrInfo.classify);
        trInfo.put(TR_INFO_COUNTER, pTrInfo.counter);
        trInfo.put(TR_INFO_REGISTER_DATE_TIME, pTrInfo.registerDate);
        trInfo.put(TR_INFO_STATUS, pTrInfo.status);
        trInfo.put(TR_INFO_HOST_PHONE, pTrInfo.hostPhone);
        trInfo.put(TR_INFO_ALARM_START_TIME, pTrInfo.alarmStartTime);
        trInfo.put(TR_INFO_ALARM_INTERVAL_TIME, pTrInfo.alarmIntervalTime);
        return trInfo;
    }

    /**
     * Holds three strings: name, user and grade. As a non-static inner class, each instance keeps
     * a reference to the AppTrainingDb that created it.
     */
    class pTrInfoDbIdentifier {
        private String mName = null;
        private String mUser = null;
        private String mGrade = null;

        public pTrInfoDbIdentifier(String pName, String pUser, String pGrade) {
            mName = pName;
            mUser = pUser;
            mGrade = pGrade;
        }

        /**
         * Ready only when all three strings are non-null. Empty strings still count as ready.
         */
        public boolean isReady() {
            if (mName == null || mUser == null || mGrade == null)
                return false;
            else
                return true;
        }
    }
}
