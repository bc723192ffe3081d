/*
 * Builds date and time format patterns from the stored date format and the 12- or 24-hour choice,
 * and applies them to DateTimeHolder values. Each call reads the preferences again, so a changed
 * setting applies on the next call.
 */
package com.pelritec.core.android.helper;

import com.pelritec.core.android.controller.preferences.PreferencesController;
import com.prilevel.androidtools.holder.DateTimeHolder;

public class DateTimeHelper {

    private PreferencesController _preferences;

    public DateTimeHelper(PreferencesController preferences) {
        _preferences = preferences;
    }

    public String FORMAT_YYYY_MM_DD() {
        return _preferences.getDateFormat();
    }

    public String FORMAT_YYYY_MM_DD_HH_MM() {
        TIME_FORMAT timeFormat = getTimeFormat();
        // For example, date format yyyy-MM-dd with HOURS_12 gives yyyy-MM-dd h:mm a, and with
        // HOURS_24 gives yyyy-MM-dd HH:mm.
        return String.format("%s %s:mm", _preferences.getDateFormat(), timeFormat.getFormat()) + getHourMarker(timeFormat);
    }

    public TIME_FORMAT getTimeFormat() {
        // The stored string has to be an exact constant name such as HOURS_24; any other value
        // makes valueOf throw.
        return TIME_FORMAT.valueOf(_preferences.getTimeFormat());
    }

    public String getDateTimeString(DateTimeHolder holder) {
        TIME_FORMAT timeFormat = getTimeFormat();
        return holder.getDateTimeString(String.format("%s %s:mm:ss", _preferences.getDateFormat(), timeFormat.getFormat()) + getHourMarker(timeFormat));
    }

    public String getDateString(DateTimeHolder holder) {
        return holder.getDateTimeString(_preferences.getDateFormat());
    }

    public String getTimeString(DateTimeHolder holder) {
        TIME_FORMAT timeFormat = getTimeFormat();
        return holder.getDateTimeString(String.format("%s:mm", timeFormat.getFormat()) + getHourMarker(timeFormat));
    }

    private String getHourMarker(TIME_FORMAT timeFormat) {
        return timeFormat == TIME_FORMAT.HOURS_12 ? " a" : "";
    }

    /* Enums */
    public enum TIME_FORMAT {
        HOURS_12("h"),
        HOURS_24("HH");

        private final String _format;

        TIME_FORMAT(String format) {
            _format = format;
        }

        public String getFormat() {
            return _format;
        }

    }

}
