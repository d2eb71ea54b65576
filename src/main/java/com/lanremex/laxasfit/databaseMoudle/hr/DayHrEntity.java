package com.lanremex.laxasfit.databaseMoudle.hr;

/**
 * One heart-rate reading: day (yyyy-MM-dd), time (HH:mm:ss) and bpm.
 */
public class DayHrEntity {
    private final String date;
    private final String time;
    private final int count;

    public DayHrEntity(String date, String time, int count) {
        this.date = date;
        this.time = time;
        this.count = count;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }
}
