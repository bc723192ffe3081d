/*
 * Wraps one java.util.Calendar that nearly every method reads or changes, so a holder carries a
 * single instant plus that calendar's time zone and locale rules. Field getters, formatters and
 * comparisons read the calendar directly, while add and set change it in place and return this for
 * chaining. The day, week and month range helpers return new holders built from the current
 * fields, but the week and month ones first move the held calendar itself. Parceling writes only
 * the millisecond timestamp and rebuilds through the long constructor with a default Calendar.
 */
package com.prilevel.androidtools.holder;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.prilevel.androidtools.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeHolder implements Serializable, Parcelable {
    /**
     * May be the caller's own Calendar (see the Calendar constructor) and is handed out by
     * getCalendar, so changes made outside show up here.
     */
    private Calendar _calendar;
    public static final String FORMAT_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * LLLL is the stand-alone full month name, so the text follows Locale.getDefault() and carries
     * no year.
     */
    public static final String DATE_FORMATTED_FORMAT = "LLLL d";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String TIME_FORMAT = "HH:mm";
    /**
     * Single H is not zero-padded, so a time prints as 9:05:07 where TIME_FORMAT gives 09:05.
     */
    public static final String TIME_LONG_FORMAT = "H:mm:ss";

    /**
     * Reads the single long written by writeToParcel; the restored calendar uses the receiving
     * device's default time zone.
     */
    protected DateTimeHolder(Parcel in)
    {
        this(in.readLong());
    }

    public DateTimeHolder()
    {
        this(new Date());
    }

    /**
     * Keeps the given Calendar object itself, so later edits through either reference affect both.
     */
    public DateTimeHolder(Calendar calendar)
    {
        _calendar = calendar;
    }

    public DateTimeHolder(Date date)
    {
        _calendar = Calendar.getInstance();
        _calendar.setTime(date);
    }

    public DateTimeHolder(long timestamp)
    {
        _calendar = Calendar.getInstance();
        _calendar.setTimeInMillis(timestamp);
    }

    /**
     * Copies only the instant into a fresh default Calendar, so changes to one holder do not reach
     * the other.
     */
    public DateTimeHolder(DateTimeHolder dateTimeHolder)
    {
        this(dateTimeHolder.getTimestamp());
    }

    /**
     * month is zero-based as in Calendar, so 0 is January and 11 is December.
     */
    public DateTimeHolder(int year, int month, int dayOfMonth, int hourOfDay, int minute, int second)
    {
        _calendar = Calendar.getInstance();
        _calendar.set(year, month, dayOfMonth, hourOfDay, minute, second);
        // Calendar.set leaves the milliseconds of the current time from getInstance, so they are
        // cleared here; otherwise two holders built from the same fields could differ by up to 999
        // ms.
        _calendar.set(Calendar.MILLISECOND, 0);
    }

    public DateTimeHolder(int year, int month, int dayOfMonth, int hourOfDay, int minute)
    {
        this(year, month, dayOfMonth, hourOfDay, minute, 0);
    }

    public DateTimeHolder(int year, int month, int dayOfMonth)
    {
        this(year, month, dayOfMonth, 0, 0, 0);
    }

    public long getTimestamp()
    {
        return _calendar.getTimeInMillis();
    }

    public Date getDate()
    {
        return _calendar.getTime();
    }

    public Calendar getCalendar()
    {
        return _calendar;
    }

    /**
     * Builds a new formatter on each call; without utc it uses the default time zone, so 10:00 in
     * a UTC+2 zone prints as 08:00 when utc is true.
     */
    public String getDateTimeString(String format, boolean utc)
    {
        SimpleDateFormat stringFormat = new SimpleDateFormat(format, Locale.getDefault());
        if (utc) {
            stringFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return stringFormat.format(_calendar.getTime());
    }

    public String getDateTimeString(String format)
    {
        return getDateTimeString(format, false);
    }

    public String getDateTimeString()
    {
        return getDateTimeString(DATE_TIME_FORMAT);
    }

    public String getDateFormattedString()
    {
        return getDateTimeString(DATE_FORMATTED_FORMAT);
    }

    public String getDateString()
    {
        return getDateTimeString(DATE_FORMAT);
    }

    public String getTimeString()
    {
        return getDateTimeString(TIME_FORMAT);
    }

    public int getYear()
    {
        return _calendar.get(Calendar.YEAR);
    }

    /**
     * Zero-based like Calendar.MONTH, so the value can be passed straight back into the int
     * constructors.
     */
    public int getMonthOfYear()
    {
        return _calendar.get(Calendar.MONTH);
    }

    /**
     * Returns Calendar.SUNDAY to Calendar.SATURDAY, that is 1 to 7, whatever the locale's first
     * day of week.
     */
    public int getDayOfWeek()
    {
        return _calendar.get(Calendar.DAY_OF_WEEK);
    }

    public int getDayOfMonth()
    {
        return _calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getHourOfDay()
    {
        return _calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinuteOfHour()
    {
        return _calendar.get(Calendar.MINUTE);
    }

    public int getSecondOfMinute()
    {
        return _calendar.get(Calendar.SECOND);
    }

    /**
     * Changes the held calendar and returns this, so chained calls build on each other; overflow
     * carries into larger fields, e.g. adding 40 minutes to 10:30 gives 11:10.
     */
    public DateTimeHolder add(int field, int amount)
    {
        _calendar.add(field, amount);
        return this;
    }

    public DateTimeHolder set(int field, int value)
    {
        _calendar.set(field, value);
        return this;
    }

    /**
     * Compares one field with the current time only, so for Calendar.MONTH any March matches while
     * it is March now, whatever the year.
     */
    public boolean isThisDate(int field)
    {
        return Calendar.getInstance().get(field) == _calendar.get(field);
    }

    /**
     * True when timestamp plus time lies before now: with timestamp 1000, time 500 and now 2000,
     * 1500 < 2000 gives true.
     */
    public boolean isExpired(long time)
    {
        return getTimestamp() + time < System.currentTimeMillis();
    }

    public boolean isExpired()
    {
        return isExpired(0);
    }

    public boolean isToday()
    {
        // Both fields are needed because day of year alone would also match the same date in other
        // years.
        return isThisDate(Calendar.YEAR) && isThisDate(Calendar.DAY_OF_YEAR);
    }

    public DateTimeHolder getToday()
    {
        // Builds a new holder at 00:00:00.000 on this holder's own date, leaving this holder
        // unchanged; same result as getBeginOfDay.
        return new DateTimeHolder(getYear(), getMonthOfYear(), getDayOfMonth());
    }

    public DateTimeHolder getBeginOfDay()
    {
        return new DateTimeHolder(getYear(), getMonthOfYear(), getDayOfMonth());
    }

    public DateTimeHolder getEndOfDay()
    {
        // Milliseconds are zero, so the result is 23:59:59.000.
        return new DateTimeHolder(getYear(), getMonthOfYear(), getDayOfMonth(), 23, 59, 59);
    }

    public DateTimeHolder getFirstDayOfWeek()
    {
        // Moves this holder's calendar to the locale's first day of the current week, then returns
        // a new midnight holder for that day.
        _calendar.set(Calendar.DAY_OF_WEEK, _calendar.getFirstDayOfWeek());
        return getBeginOfDay();
    }

    public DateTimeHolder getLastDayOfWeek()
    {
        // Called only for its side effect on _calendar; from a Wednesday in a Monday-start week
        // this goes to Monday, and six days on is Sunday.
        getFirstDayOfWeek();
        _calendar.add(Calendar.DAY_OF_YEAR, 6);
        return getEndOfDay();
    }

    public DateTimeHolder getFirstDayOfMonth()
    {
        // Like the week helpers, this leaves the held calendar on the new day.
        _calendar.set(Calendar.DAY_OF_MONTH, _calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        return getBeginOfDay();
    }

    public DateTimeHolder getLastDayOfMonth()
    {
        // getActualMaximum follows the month and year, e.g. 29 for February in a leap year.
        _calendar.set(Calendar.DAY_OF_MONTH, _calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return getEndOfDay();
    }

    public long getDayDifference(DateTimeHolder to)
    {
        // Millisecond difference divided by a day and truncated toward zero: 36 hours gives 1,
        // minus 36 hours gives -1, and 23:00 to 01:00 the next day gives 0; positive when this
        // holder is later than to.
        return (_calendar.getTimeInMillis() - to.getTimestamp()) / DateUtils.DAY_IN_MILLIS;
    }

    public String getRelativeTimeSpanString(Context context, long minResolution, int flags) {
        long time = System.currentTimeMillis();
        String ret;
        // Within minResolution on either side of now the now_time resource string is used;
        // otherwise DateUtils formats against the same captured time.
        if (Math.abs(time - getTimestamp()) < minResolution) {
            ret = context.getString(R.string.now_time);
        } else {
            ret = DateUtils.getRelativeTimeSpanString(getTimestamp(), time, minResolution, flags).toString();
        }
        return ret;
    }

    /**
     * Required by Parcelable; each entry is rebuilt through the protected Parcel constructor.
     */
    public static final Creator<DateTimeHolder> CREATOR = new Creator<DateTimeHolder>() {
        @Override
        public DateTimeHolder createFromParcel(Parcel in)
        {
            return new DateTimeHolder(in);
        }

        @Override
        public DateTimeHolder[] newArray(int size)
        {
            return new DateTimeHolder[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only the instant is written; time zone, first day of week and other Calendar settings
        // are dropped, matching the single readLong on the reading side.
        dest.writeLong(_calendar.getTimeInMillis());
    }
}
