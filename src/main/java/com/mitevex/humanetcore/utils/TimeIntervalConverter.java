package com.mitevex.humanetcore.utils;

import android.content.Context;
import android.content.res.Resources;

import com.mitevex.humanetcore.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Преобразовывает временнной промежуток к строковому представлению
 * если промежуток больше года то показывается в год,
 * если больше месяца но меньше года то в месяца,
 * если меньше месяца то в дни.
 */
public class TimeIntervalConverter {

    public static String convert(Context context, long millis) {
        return convert(context.getResources(), millis);
    }

    /**
     * millis is a past moment in epoch milliseconds. The elapsed time is turned into a date
     * counted from 1 January 1970 and its fields are read off, e.g. 400 days ago lands in February
     * 1971 and gives one year.
     */
    public static String convert(Resources resources, long millis) {
        Date timeDate = new Date(System.currentTimeMillis() - millis);
        // промежуток отсчитывается от эпохи, поэтому календарь в UTC
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(timeDate);

        int years = calendar.get(Calendar.YEAR) - 1970;
        if (years > 0) {
            return resources.getQuantityString(R.plurals.interval_years, years, years);
        }
        // Calendar.MONTH is zero-based, so it counts the whole months elapsed within the year.
        int months = calendar.get(Calendar.MONTH);
        if (months > 0) {
            return resources.getQuantityString(R.plurals.interval_month, months, months);
        }
        // DAY_OF_YEAR starts at 1, so the whole days elapsed are one less; an interval shorter than
        // a day still reads as one day.
        int days = Math.max(1, calendar.get(Calendar.DAY_OF_YEAR) - 1);
        return resources.getQuantityString(R.plurals.interval_days, days, days);
    }

    public static String convert(Context context, int years) {
        return convert(context.getResources(), years);
    }

    public static String convert(Resources resources, int years) {
        return resources.getQuantityString(R.plurals.interval_years, years, years);
    }
}
