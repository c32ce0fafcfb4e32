/*
 * Holds one weekday row for the repeat-day picker. day and name are fixed at construction and only
 * the chosen flag changes, which CronUtil.getCronTime reads to build the cron day list.
 */
package com.velrivik.base.bean;

/** A repeat day of a timer: cron day (1 Sunday .. 7 Saturday), name, chosen. */
public class WeekEntity {
    public final int day;
    private final String week;
    private boolean select;

    public WeekEntity(int day, String week, boolean select) {
        this.day = day;
        this.week = week;
        this.select = select;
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
