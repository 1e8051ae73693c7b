package com.ValvoZa.ZainPass.usage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the usage database: days are keyed "yyyy-MM-dd", and a usage period starts each month
 * on the user's start day.
 */
public final class DateUtil {
    private DateUtil() {
    }

    /** The name of the current month, as the dashboard shows it. */
    public static String getCurrentMonth() {
        return new SimpleDateFormat("MMMM", Locale.getDefault()).format(new Date());
    }

    /** Today's key in the usage database. */
    public static String getCurrentDateString() {
        return toDayKey(Calendar.getInstance());
    }

    static String toDayKey(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /**
     * The key of the first day of the usage period holding the given day key, for periods
     * starting on startDay (1 to 28; anything else counts as 1).
     */
    static String getPeriodStart(String dayKey, int startDay) {
        int day = startDay < 1 || startDay > 28 ? 1 : startDay;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Integer.parseInt(dayKey.substring(0, 4)), Integer.parseInt(dayKey.substring(5, 7)) - 1,
                Integer.parseInt(dayKey.substring(8, 10)));
        if (calendar.get(Calendar.DAY_OF_MONTH) < day) {
            calendar.add(Calendar.MONTH, -1);
        }
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return toDayKey(calendar);
    }
}
