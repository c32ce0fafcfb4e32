package com.velrivik.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velrivik.base.R;
import com.velrivik.base.bean.WeekEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Timer crons of the form "0 minute hour ? * days": days is a comma list of 1 (Sunday) to
 * 7 (Saturday), or "*" for every day.
 */
public class CronUtil {
    /** Display order Monday..Sunday, as cron day numbers. */
    private static final int[] DAYS = {2, 3, 4, 5, 6, 7, 1};

    public static List<WeekEntity> cronToWeek(Context context, String cron) {
        List<WeekEntity> list = new ArrayList<>();
        cronToWeek(context, cron, true, list);
        return list;
    }

    /** Refills {@code out} with the seven days; with {@code select} the cron's days are chosen. */
    public static void cronToWeek(Context context, String cron, boolean select, List<WeekEntity> out) {
        String[] names = context.getResources().getStringArray(R.array.base_week_names);
        String days = field(cron, 5);
        out.clear();
        for (int i = 0; i < DAYS.length; i++) {
            boolean chosen = select && days != null
                    && ("*".equals(days) || ("," + days + ",").contains("," + DAYS[i] + ","));
            out.add(new WeekEntity(DAYS[i], names[i], chosen));
        }
    }

    public static int cronToHour(String cron) {
        String hour = field(cron, 2);
        return hour == null ? 0 : Integer.parseInt(hour);
    }

    public static int cronToMinute(String cron) {
        String minute = field(cron, 1);
        return minute == null ? 0 : Integer.parseInt(minute);
    }

    public static String getCronTime(int hour, int minute, List<WeekEntity> week) {
        StringBuilder days = new StringBuilder();
        int count = 0;
        for (WeekEntity entity : week) {
            if (entity.isSelect()) {
                if (days.length() > 0) days.append(',');
                days.append(entity.getDay());
                count++;
            }
        }
        String dayField = count == 0 || count == 7 ? "*" : days.toString();
        return "0 " + minute + " " + hour + " ? * " + dayField;
    }

    private static String field(String cron, int index) {
        if (TextUtils.isEmpty(cron)) return null;
        String[] parts = cron.trim().split("\\s+");
        return index < parts.length ? parts[index] : null;
    }
}
