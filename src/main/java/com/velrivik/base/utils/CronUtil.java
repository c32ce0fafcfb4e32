/*
 * Converts between timer cron strings and the hour, minute and weekday rows of a timer editor.
 * Parsing splits the cron on whitespace and reads field 1 as minute, 2 as hour and 5 as days;
 * getCronTime writes the same layout back.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velrivik.base.R;
import com.velrivik.base.bean.WeekEntity;

import java.util.ArrayList;
import java.util.List;

/** Timer crons "0 minute hour ? * days": days is a comma list of 1 (Sunday) .. 7, or "*" for every day. */
public class CronUtil {
    /**
     * Maps list position to cron day so rows run Monday first; base_week_names must use the same
     * order.
     */
    private static final int[] DAYS = {2, 3, 4, 5, 6, 7, 1}; // Monday..Sunday

    public static List<WeekEntity> cronToWeek(Context context, String cron) {
        List<WeekEntity> list = new ArrayList<>();
        cronToWeek(context, cron, true, list);
        return list;
    }

    public static void cronToWeek(Context context, String cron, boolean select, List<WeekEntity> out) {
        String[] names = context.getResources().getStringArray(R.array.base_week_names);
        // Wrapping in commas makes contains match whole numbers only: for "2,4" the text ",2,4,"
        // contains ",4," but not ",1,".
        String days = "," + field(cron, 5) + ",";
        out.clear();
        for (int i = 0; i < 7; i++) {
            out.add(new WeekEntity(DAYS[i], names[i], select && (days.equals(",*,") || days.contains("," + DAYS[i] + ","))));
        }
    }

    public static int cronToHour(String cron) {
        return Integer.parseInt(field(cron, 2));
    }

    public static int cronToMinute(String cron) {
        return Integer.parseInt(field(cron, 1));
    }

    public static String getCronTime(int hour, int minute, List<WeekEntity> week) {
        List<String> days = new ArrayList<>();
        for (WeekEntity entity : week) if (entity.isSelect()) days.add(String.valueOf(entity.day));
        // Both no days and all seven days collapse to "*", so an empty choice reads back as every
        // day.
        return "0 " + minute + " " + hour + " ? * " + (days.isEmpty() || days.size() == 7 ? "*" : TextUtils.join(",", days));
    }

    private static String field(String cron, int index) {
        String[] parts = TextUtils.isEmpty(cron) ? new String[0] : cron.trim().split("\\s+");
        // A missing field yields "0", so an empty cron parses as 0:00 with no days selected.
        return index < parts.length ? parts[index] : "0";
    }
}
