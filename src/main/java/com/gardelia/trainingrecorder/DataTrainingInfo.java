/*
 * Plain serializable record of one training entry, in which strings default to empty and numbers
 * to 0, so a fresh instance has no null strings. Being Serializable lets it travel in a Bundle, as
 * the history fragment does under the key TrainingInfo.
 */
package com.gardelia.trainingrecorder;

import java.io.Serializable;

public class DataTrainingInfo implements Serializable {
    public String   name                = "";
    public String   address             = "";
    public String   location            = "";
    public String   trainingPhone       = "";
    public int      money               = 0;
    public int      total               = 0;
    public int      perMoney            = 0;
    public int      grade               = 0;
    public long     duration            = 0;
    public String   alarmRepeat         = "";
    public String   alarmRepeatDetail   = "";
    public long     startTime           = 0;
    public long     nextRecordTime      = 0;    // 下一次的录入时间
    public String   user                = "";
    public String   gender              = "";
    public int      age                 = 0;
    public String   classify            = "";
    public int      counter             = 0;
    public long     registerDate        = 0;
    /**
     * Has no initializer, so it starts at the Java default of 0 like the other numeric fields.
     */
    public long     id;
    public int      status              = 0;
    public String   hostPhone           = "";
    public long     alarmStartTime      = 0;
    public long     alarmIntervalTime   = 0;
}
