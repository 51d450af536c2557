/*
 * Static query helpers over the Recorder and TrainingInfo tables, all going through the
 * AppTrainingDb singleton. Most of them build raw SQL text, double the quotes in values via
 * escapeSqlValue, run the text with queryRaw, and read one column back by its expression name
 * before closing the cursor. Hour totals sum realDuration and divide by MILLISECONDS_PER_HOUR, so
 * the stored durations are treated as milliseconds.
 */
package com.gardelia.trainingrecorder;

import android.database.Cursor;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;

public class DbRecorderHelper {

    /**
     * 3,600,000 ms; for example, a summed realDuration of 5,400,000 divides to 1.5 hours.
     */
    private static int MILLISECONDS_PER_HOUR = 60 * 60 * 1000;

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Distinct values of one column across the whole Recorder table, with no user filter.
     */
    public static ArrayList<String> getDistinctRows(String columnStr) {
        return AppTrainingDb.getInstance().queryDistinctRows("Recorder", columnStr);
    }

    /**
     * columnStr is both the selected column and the name read back from the cursor. A null cursor
     * gives null, and no matching rows gives an empty list.
     */
    public static ArrayList<String> getDistinctRows(String userStr, String columnStr) {
        StringBuilder sqlStr = new StringBuilder();
        sqlStr.append("SELECT DISTINCT ");
        // Column names are appended as given, unquoted and unescaped, so columnStr must be an
        // actual column of Recorder; only the user value is escaped.
        sqlStr.append(columnStr);
        sqlStr.append(" FROM ");
        sqlStr.append("Recorder");
        sqlStr.append(" WHERE ");
        sqlStr.append("user");
        sqlStr.append(" = '");
        // A null userStr turns into the text null here, because StringBuilder.append writes null
        // for a null String, so the query then matches the literal value null.
        sqlStr.append(escapeSqlValue(userStr));
        sqlStr.append("'");

        Cursor cursor = AppTrainingDb.getInstance().queryRaw(sqlStr.toString());
        ArrayList<String> distinctRows;
        if (cursor == null) {
            distinctRows = null;
        } else {
            distinctRows = new ArrayList<>();
            // The cursor starts before the first row, so moveToNext visits each row once and
            // returns false after the last.
            while(cursor.moveToNext()) {
                distinctRows.add(cursor.getString(cursor.getColumnIndex(columnStr)));
            }
            cursor.close();
        }

        return distinctRows;
    }

    /**
     * The same name, user and grade map filters both the inner max(counter) subquery and the outer
     * lookup, so the maximum is taken only among that group's rows, not across the whole table.
     */
    public static DataRecorder getMaxCounterRecord(String nameStr, String userStr, String gradeStr) {
        ArrayMap<String, String> conditions = new ArrayMap<>();
        conditions.put("name", nameStr);
        conditions.put("user", userStr);
        conditions.put("grade", gradeStr);

        StringBuilder maxCounter = new StringBuilder();
        maxCounter.append("(");
        maxCounter.append("select max(");
        maxCounter.append("counter");
        maxCounter.append(") from ");
        maxCounter.append("Recorder");
        maxCounter.append(" WHERE ");
        maxCounter.append(AppTrainingDb.getInstance().constructConditionStr(conditions)); // max counter of name, user, grade
        maxCounter.append(")");

        ArrayMap<String, String> functionCondition = new ArrayMap<>();
        functionCondition.put("counter", maxCounter.toString()); // counter == maxCounter

        return AppTrainingDb.getInstance().queryOneRecorderDataWithFunction(conditions, functionCondition);
    }


    public static Double getTotalHoursWithSubStr(String userStr, String columnStr, String valueStr) {
        Double totalHours = null;
        StringBuilder sqlStr = new StringBuilder();
        // Reused as the cursor column name because an unaliased SQLite result column is named
        // after its expression text.
        String sumStr = "SUM(" + "realDuration" + ")";
        sqlStr.append("SELECT ");
        sqlStr.append(sumStr);
        sqlStr.append(" FROM ");
        sqlStr.append("Recorder");
        sqlStr.append(" WHERE ");
        sqlStr.append("user");
        sqlStr.append(" = '");
        sqlStr.append(escapeSqlValue(userStr));
        sqlStr.append("'");
        sqlStr.append(" AND ");
        // The value is wrapped in % on both sides for a substring match. Since only quotes are
        // doubled, any % or _ inside valueStr still acts as a LIKE wildcard; for example, valueStr
        // ab matches abc and xab.
        sqlStr.append(columnStr);
        sqlStr.append(" LIKE ");
        sqlStr.append("'%");
        sqlStr.append(escapeSqlValue(valueStr));
        sqlStr.append("%'");

        Cursor cursor = AppTrainingDb.getInstance().queryRaw(sqlStr.toString());
        if (cursor != null) {
            // Null is returned only when there is no cursor or no first row; otherwise the
            // millisecond sum is converted to hours.
            if (cursor.moveToFirst()) {
                double sum = cursor.getDouble(cursor.getColumnIndex(sumStr));
                totalHours = sum / MILLISECONDS_PER_HOUR;
                cursor.close();
            } else {
                cursor.close();
            }
        }

        return totalHours;
    }

    /**
     * Same as the substring variant, but with an exact equality test on columnStr.
     */
    public static Double getTotalHoursWithUserColumn(String userStr, String columnStr, String valueStr) {
        Double totalHours = null;
        StringBuilder sqlStr = new StringBuilder();
        String sumStr = "SUM(" + "realDuration" + ")";
        sqlStr.append("SELECT ");
        sqlStr.append(sumStr);
        sqlStr.append(" FROM ");
        sqlStr.append("Recorder");
        sqlStr.append(" WHERE ");
        sqlStr.append("user");
        sqlStr.append(" = '");
        sqlStr.append(escapeSqlValue(userStr));
        sqlStr.append("'");
        sqlStr.append(" AND ");
        sqlStr.append(columnStr);
        sqlStr.append(" = '");
        sqlStr.append(escapeSqlValue(valueStr));
        sqlStr.append("'");

        Cursor cursor = AppTrainingDb.getInstance().queryRaw(sqlStr.toString());
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                double sum = cursor.getDouble(cursor.getColumnIndex(sumStr));
                totalHours = sum / MILLISECONDS_PER_HOUR;
                cursor.close();
            } else {
                cursor.close();
            }
        }

        return totalHours;
    }

    /**
     * Sums money in TrainingInfo rather than Recorder and returns the raw sum with no hour
     * conversion; conditionColumn is inserted unescaped, like the other column names.
     */
    public static Double getTotalMoneyWithCondition(String conditionColumn, String conditionValue) {
        Double result = null;

        StringBuilder sqlStr = new StringBuilder();
        String sumStr = "SUM(" + "money" + ")";
        sqlStr.append("SELECT ");
        sqlStr.append(sumStr);
        sqlStr.append(" FROM ");
        sqlStr.append("TrainingInfo");
        sqlStr.append(" WHERE ");
        sqlStr.append(conditionColumn);
        sqlStr.append(" = '");
        sqlStr.append(escapeSqlValue(conditionValue));
        sqlStr.append("'");

        Cursor cursor = AppTrainingDb.getInstance().queryRaw(sqlStr.toString());
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getDouble(cursor.getColumnIndex(sumStr));
                cursor.close();
            } else {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Each map entry adds one AND key = 'value' clause, so an empty map gives the same total as
     * getTotalHoursWithUser. For example, a single grade entry of 3 yields WHERE user = 'u' AND
     * grade = '3'.
     */
    public static Double getTotalHoursWithUserColumns(String userStr, ArrayMap<String, String> conditions) {
        Double totalHours = null;
        StringBuilder sqlStr = new StringBuilder();
        String sumStr = "SUM(" + "realDuration" + ")";
        sqlStr.append("SELECT ");
        sqlStr.append(sumStr);
        sqlStr.append(" FROM ");
        sqlStr.append("Recorder");
        sqlStr.append(" WHERE ");
        sqlStr.append("user");
        sqlStr.append(" = '");
        sqlStr.append(escapeSqlValue(userStr));
        sqlStr.append("'");

        for (String key : conditions.keySet()) {
            sqlStr.append(" AND ");
            sqlStr.append(key);
            sqlStr.append(" = '");
            sqlStr.append(escapeSqlValue(conditions.get(key)));
            sqlStr.append("'");
        }

        Cursor cursor = AppTrainingDb.getInstance().queryRaw(sqlStr.toString());
        if (cursor == null) {
            totalHours = null;
        } else {

            if (cursor.moveToFirst()) {
                double sum = cursor.getDouble(cursor.getColumnIndex(sumStr));
                totalHours = sum / MILLISECONDS_PER_HOUR;
                cursor.close();
            } else {
                cursor.close();
            }
        }

        return totalHours;
    }

    /**
     * Total hours across every Recorder row of one user.
     */
    public static Double getTotalHoursWithUser(String userStr) {
        Double totalHours = null;
        StringBuilder sqlStr = new StringBuilder();
        String sumStr = "SUM(" + "realDuration" + ")";
        sqlStr.append("SELECT ");
        sqlStr.append(sumStr);
        sqlStr.append(" FROM ");
        sqlStr.append("Recorder");
        sqlStr.append(" WHERE ");
        sqlStr.append("user");
        sqlStr.append(" = '");
        sqlStr.append(escapeSqlValue(userStr));
        sqlStr.append("'");

        Cursor cursor = AppTrainingDb.getInstance().queryRaw(sqlStr.toString());
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                double sum = cursor.getDouble(cursor.getColumnIndex(sumStr));
                totalHours = sum / MILLISECONDS_PER_HOUR;
                cursor.close();
            } else {
                cursor.close();
            }
        }

        return totalHours;
    }
}
