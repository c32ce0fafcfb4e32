package com.velrivik.base.bean;

/** One repeat day of a timer: its cron day number (1 = Sunday ... 7 = Saturday), name and choice. */
public class WeekEntity {
    private int day;
    private String week;
    private boolean select;

    public WeekEntity(int day, String week, boolean select) {
        this.day = day;
        this.week = week;
        this.select = select;
    }

    public int getDay() {
        return day;
    }

    public String getWeek() {
        return week;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
