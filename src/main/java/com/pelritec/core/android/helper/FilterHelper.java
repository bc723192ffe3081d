/*
 * Drives a date-filter bar that shows either a single day (weekday name plus date) or a start/end
 * range in two text views. It keeps the matching timestamps in _startTime and _endTime for callers
 * to read. initDateFilter must run first, since it looks up every view the other methods touch and
 * creates the DateTimeHelper used for formatting. Back and next buttons step one day through
 * setNewDate(DateTimeHolder), while the popup menu and the external range picker feed the
 * two-argument overload. Each path ends by notifying the OnDateTimeSet listener if one is set.
 */
package com.pelritec.core.android.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelritec.core.R;
import com.pelritec.core.android.activity.ControllerActivity;
import com.pelritec.core.constants.Constants;
import com.pelritec.core.tools.Functions;
import com.pelritec.core.ui.PopupWindow;
import com.prilevel.androidtools.holder.DateTimeHolder;

import java.util.Calendar;
import java.util.TimeZone;

import elrilin.datetimerangepicker.DateTimeRangePickerActivity;

/** Hilfsklasse für Filter-Datum */
public class FilterHelper
{
    /**
     * Request code passed to startActivityForResult when the custom range picker is opened; it is
     * drawn once from the shared ID generator when the class loads.
     */
    public static final int DATE_RANGE_PICKER = Constants.ID_GENERATOR.getId();

    /**
     * Monitor guarding the building and dismissing of _popupMenu.
     */
    private final Object _lock = new Object[0];
    private DateTimeHelper _dateTimeHelper;
    private OnDateTimeSet _onDateTimeSet;
    private TextView _textWeekName;
    private TextView _textDate;
    private View _currentDate;
    private ImageButton _btnNext;
    private ImageButton _btnBack;
    private View _datePicker;
    /**
     * Day shown in single-day mode; in range mode it is set to today, so back/next then step from
     * today and the next button stays hidden.
     */
    private DateTimeHolder _selectedDate = null;
    private PopupWindow _popupMenu;
    /**
     * Chosen mode, which initDateFilter uses to redraw the previous selection when the views are
     * bound again.
     */
    private boolean _isRange = false;
    private DateTimeHolder _startTime;
    private DateTimeHolder _endTime;

    /** Setzt ein Listener für gesetzte Zeit */
    public void setOnDateTimeSet(OnDateTimeSet listener) { _onDateTimeSet = listener; }

    /** Gibt die Startzeit zurück */
    public DateTimeHolder getStartTime() { return _startTime; }

    /** Gibt die Endezeit zurück */
    public DateTimeHolder getEndTime() { return _endTime; }

    /**
     * Initialisiert das Datumsfilter
     * @param contextActivity
     *        Activity
     * @param rootView
     *        Root-View
     */
    public void initDateFilter(ControllerActivity contextActivity, View rootView)
    {
        _dateTimeHelper = new DateTimeHelper(contextActivity.getPreferences());
        _textWeekName = rootView.findViewById(R.id.textWeekName);
        _textDate = rootView.findViewById(R.id.textDate);
        _currentDate = rootView.findViewById(R.id.btnSetCurrentDate);
        _btnNext = rootView.findViewById(R.id.btnNext);
        _btnBack = rootView.findViewById(R.id.btnBack);
        _datePicker = rootView.findViewById(R.id.datePicker);

        BtnClick btnClick = new BtnClick(contextActivity);

        _currentDate.setOnClickListener(btnClick);
        _btnBack.setOnClickListener(btnClick);
        _btnNext.setOnClickListener(btnClick);

        // The listener is cleared on every init, so setOnDateTimeSet must be called after
        // initDateFilter; clearing it also keeps the redraw below from firing a callback.
        _onDateTimeSet = null;

        // On a first call _isRange is false and _selectedDate is null, so today is shown; later
        // calls restore the last range or day.
        if (_isRange) {
            setNewDate(_startTime, _endTime);
        }
        else {
            DateTimeHolder holder = _selectedDate != null ? _selectedDate : new DateTimeHolder().getToday();
            setNewDate(holder);
        }
    }

    /**
     * Setzt einen neuen Tag fest
     * @param newDate
     *        Neuer Tag
     */
    private void setNewDate(DateTimeHolder newDate)
    {
        _isRange = false;
        _selectedDate = newDate;

        // Weekday name comes from the pattern "EEEE" and is capitalized before it is shown above
        // the formatted date.
        _textWeekName.setText(Functions.getInstance().capitalize(_selectedDate.getDateTimeString("EEEE")));
        _textDate.setText(_selectedDate.getDateTimeString(_dateTimeHelper.FORMAT_YYYY_MM_DD()));

        // Day bounds are derived from a copy, so the holder stored in _selectedDate is not the one
        // passed to getBeginOfDay and getEndOfDay.
        DateTimeHolder date = new DateTimeHolder(newDate);

        _startTime = date.getBeginOfDay();
        _endTime = date.getEndOfDay();
        // Stepping past today is blocked by hiding the next button whenever today is shown.
        _btnNext.setVisibility(_selectedDate.isToday() ? View.INVISIBLE : View.VISIBLE);

        if (_onDateTimeSet != null) {
            _onDateTimeSet.onDateTimeSet();
        }
    }

    /**
     * Setzt einen neuen Datum-Bereich fest
     * @param newDateStart
     *        Neuer Startzeitpunkt
     * @param newDateEnd
     *        Neuer Endezeitpunkt
     */
    public void setNewDate(DateTimeHolder newDateStart, DateTimeHolder newDateEnd)
    {
        _isRange = true;
        // Resetting _selectedDate to today means a later back press leaves range mode at
        // yesterday, and setEnabled keeps next hidden.
        _selectedDate = new DateTimeHolder().getToday();

        // In range mode the weekday view carries the start and the date view carries the end, both
        // with hour and minute.
        _textWeekName.setText(newDateStart.getDateTimeString(_dateTimeHelper.FORMAT_YYYY_MM_DD_HH_MM()));
        _textDate.setText(newDateEnd.getDateTimeString(_dateTimeHelper.FORMAT_YYYY_MM_DD_HH_MM()));

        _startTime = newDateStart;
        _endTime = newDateEnd;
        _btnNext.setVisibility(View.INVISIBLE);

        if (_onDateTimeSet != null) {
            _onDateTimeSet.onDateTimeSet();
        }
    }

    /**
     * Setzt einen neuen Datum-Bereich aus Intent fest
     * @param data
     *        Intent mit Zeit
     */
    public void setNewDate(Intent data)
    {
        // Missing extras fall back to the current bounds, so _startTime and _endTime must already
        // be set, which initDateFilter ensures. The end's seconds are set to 59 so the whole
        // chosen end minute is included; this pairs with getEndTimeLimited, which zeroes seconds
        // before handing the end to the picker.
        setNewDate(
            new DateTimeHolder(data.getLongExtra("startTimeInMillis", _startTime.getTimestamp())),
            new DateTimeHolder(data.getLongExtra("endTimeInMillis", _endTime.getTimestamp())).set(Calendar.SECOND, 59)
        );
    }

    /**
     * Methode zum aktivieren/deaktivieren der Elemente
     * @param enabled
     *        aktivieren
     */
    public void setEnabled(boolean enabled)
    {
        int visibility = enabled ? View.VISIBLE : View.INVISIBLE;

        _currentDate.setVisibility(visibility);
        // Next stays hidden whenever the selected day is today, even when enabling.
        _btnNext.setVisibility(_selectedDate.isToday() ? View.INVISIBLE : visibility);
        _btnBack.setVisibility(visibility);
        _datePicker.setEnabled(enabled);
    }

    /**
     * Schließt das Menü
     */
    public void dismissMenu()
    {
        // dismiss fires OnPopupMenuDismiss, which sets _popupMenu back to null.
        synchronized (_lock) {
            if (_popupMenu != null) {
                _popupMenu.dismiss();
            }
        }
    }

    /**
     * Baut das Menu
     * @param activity
     *        Activity
     * @param listener
     *        Listener für Buttons
     */
    private void setUpMenu(Activity activity, View.OnClickListener listener)
    {
        synchronized (_lock) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.popup_filter, null);

            view.findViewById(R.id.btnFilterToday).setOnClickListener(listener);
            view.findViewById(R.id.btnFilterThisWeek).setOnClickListener(listener);
            view.findViewById(R.id.btnFilterLastWeek).setOnClickListener(listener);
            view.findViewById(R.id.btnFilterThisMonth).setOnClickListener(listener);
            view.findViewById(R.id.btnFilterLastMonth).setOnClickListener(listener);
            view.findViewById(R.id.btnFilterCustom).setOnClickListener(listener);

            // A new popup is built on each open; being outside-touchable and focusable with a
            // transparent background lets a tap outside close it.
            _popupMenu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _popupMenu.setOutsideTouchable(true);
            _popupMenu.setFocusable(true);
            _popupMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            _popupMenu.setOnDismissListener(new OnPopupMenuDismiss());
        }
    }

    /** Gibt das Ende-Datum zurück, höchstens die aktuelle Zeit, mit Sekunden auf 0 */
    private DateTimeHolder getEndTimeLimited()
    {
        // The end handed to the picker is capped at the current time, e.g. a "this week" range
        // ending on a future day is sent as ending now, with seconds dropped.
        return new DateTimeHolder(_endTime.getTimestamp() > System.currentTimeMillis() ? System
            .currentTimeMillis() : _endTime.getTimestamp()).set(Calendar.SECOND, 0);
    }

    /**
     * Listener für OnClicks der Buttons zum setzen der Filterzeit
     */
    private class BtnClick implements View.OnClickListener
    {
        private Activity _activity;

        public BtnClick(Activity activity)
        {
            _activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            int id = view.getId();
            if (id == R.id.btnSetCurrentDate) {
                // Any open menu is closed before a fresh one is built and anchored below the
                // button, right-aligned with an end offset taken from resources.
                dismissMenu();
                setUpMenu(_activity, this);
                _popupMenu.showOnAnchor(
                    view, PopupWindow.VERTICAL_BELOW, PopupWindow.HORIZONTAL_ALIGN_RIGHT,
                    _activity.getResources().getDimensionPixelOffset(R.dimen.filter_popup_end), 0, false
                );
            }
            else if (id == R.id.btnBack) {
                // Steps from a copy, so _selectedDate is left unchanged until setNewDate replaces
                // it.
                DateTimeHolder backDate = new DateTimeHolder(_selectedDate);
                backDate.add(Calendar.DAY_OF_MONTH, -1);
                setNewDate(backDate);
            }
            else if (id == R.id.btnNext) {
                DateTimeHolder nextDate = new DateTimeHolder(_selectedDate);
                nextDate.add(Calendar.DAY_OF_MONTH, 1);
                setNewDate(nextDate);
            }
            else if (id == R.id.btnFilterToday) {
                dismissMenu();
                setNewDate(new DateTimeHolder().getToday());
            }
            else if (id == R.id.btnFilterThisWeek) {
                dismissMenu();
                setNewDate(new DateTimeHolder().getFirstDayOfWeek(), new DateTimeHolder().getLastDayOfWeek());
            }
            else if (id == R.id.btnFilterLastWeek) {
                dismissMenu();
                // Last week is this week's first day moved back one week; its end is that week's
                // last day, computed from a copy so that lastWeek itself stays the start.
                DateTimeHolder lastWeek = new DateTimeHolder().getFirstDayOfWeek().add(Calendar.WEEK_OF_YEAR, -1);
                setNewDate(lastWeek, new DateTimeHolder(lastWeek).getLastDayOfWeek());
            }
            else if (id == R.id.btnFilterThisMonth) {
                dismissMenu();
                setNewDate(new DateTimeHolder().getFirstDayOfMonth(), new DateTimeHolder().getLastDayOfMonth());
            }
            else if (id == R.id.btnFilterLastMonth) {
                dismissMenu();
                // Same pattern for months: the first of this month minus one month, up to that
                // month's last day.
                DateTimeHolder lastMonth = new DateTimeHolder().getFirstDayOfMonth().add(Calendar.MONTH, -1);
                setNewDate(lastMonth, new DateTimeHolder(lastMonth).getLastDayOfMonth());
            }
            else if (id == R.id.btnFilterCustom) {
                dismissMenu();
                // Opens the range picker in the device's default time zone, seeded with the
                // current start and the capped end.
                Intent intent = DateTimeRangePickerActivity.Companion.newIntent(
                    _activity, TimeZone.getDefault(), _startTime.getTimestamp(), getEndTimeLimited().getTimestamp()
                );
                _activity.startActivityForResult(intent, DATE_RANGE_PICKER);
            }
        }
    }

    /**
     * Wird beim schließen des Menüs aktiviert
     */
    private class OnPopupMenuDismiss implements android.widget.PopupWindow.OnDismissListener
    {
        @Override
        public void onDismiss()
        {
            // Cleared so that dismissMenu after a dismissal does nothing and the next menu press
            // builds a new popup.
            _popupMenu = null;
        }
    }

    /**
     * Listener für eine gesetzte Zeit
     */
    public interface OnDateTimeSet
    {
        void onDateTimeSet();
    }
}
