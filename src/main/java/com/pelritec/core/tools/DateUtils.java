/*
 * Converts between whole seconds counted from 1 January 2008 and calendar times, shifting the
 * local midnight start by the zone and daylight offsets.
 */
package com.pelritec.core.tools;

import com.prilevel.androidtools.holder.DateTimeHolder;

import java.util.Calendar;

public final class DateUtils
{
    // Date
    public static DateTimeHolder decodeDate(int date)
    {
        // Zero or negative means no date and yields a holder built from -1.
        if (date > 0)
        {
            Calendar cal = Calendar.getInstance();
            // The six-field set leaves milliseconds untouched, so they are cleared first.
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(2008, Calendar.JANUARY, 1, 0, 0, 0); // Начало отсчёта
            cal.add(Calendar.MILLISECOND, cal.get(Calendar.ZONE_OFFSET)); // Часовой пояс
            cal.add(Calendar.MILLISECOND, cal.get(Calendar.DST_OFFSET));  // Часовой пояс + летнее время
            // For example, 86400 lands one day after the start point.
            cal.add(Calendar.SECOND, date);
            return new DateTimeHolder(cal);
        }
        else
            return new DateTimeHolder(-1L);
    }

    public static int encodeDate(long millis)
    {
        if (millis > 0)
        {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(millis);
            long ms = cal.getTimeInMillis();
            cal.set(2008, Calendar.JANUARY, 1, 0, 0, 0); // Начало отсчёта
            cal.add(Calendar.MILLISECOND, cal.get(Calendar.DST_OFFSET));  // Летнее время
            cal.add(Calendar.MILLISECOND, cal.get(Calendar.ZONE_OFFSET)); // Часовой пояс
            ms -= cal.getTimeInMillis();

            // Integer division drops leftover milliseconds; non-positive input encodes as 0.
            return (int)(ms/1000);
        }
        return 0;
    }

}
