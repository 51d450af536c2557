/*
 * Holds one training record as public fields. The constructor gives every string an empty value
 * and every number zero, so no field starts null.
 */
package com.gardelia.trainingrecorder;

public class DataRecorder {
    public long id;

    public int counter;
    public long date;
    public String comment;

    public String user;

    public String classify;
    public String trainingName;
    public int grade;

    public String guard;
    public long realDuration;

    public DataRecorder() {
        counter = 0;
        date = 0;
        comment = "";
        user = "";
        classify = "";
        trainingName = "";
        grade = 0;
        guard = "";
        realDuration = 0;
    }
}
