/*
 * Describes one trip event on the map, with optional display strings for date, start, end and
 * duration plus one numeric extra whose meaning depends on the event type. Callers fill it through
 * chained setters, and getView then shows only the rows whose value was set. The extra value is
 * rendered either as a fuel volume or as a speed, each with the user's measurement unit.
 */
package com.pelritec.core.android.holder.markerinfo;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelritec.core.R;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.helper.MeasureSystemHelper;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class EventMarkerInfoHolder extends MarkerInfoHolder
{

    private String _date;
    private String _dateFrom;
    private String _dateTo;
    private String _duration;
    /**
     * -1 marks the extra as absent, and setUpAdditional ignores any value of -1 or below.
     */
    private double _additional = -1;

    public EventMarkerInfoHolder setAdditional(double additional)
    {
        this._additional = additional;
        return this;
    }

    public EventMarkerInfoHolder setDate(String date)
    {
        this._date = date;
        return this;
    }

    public EventMarkerInfoHolder setDateFrom(String dateFrom)
    {
        this._dateFrom = dateFrom;
        return this;
    }

    public EventMarkerInfoHolder setDateTo(String dateTo)
    {
        this._dateTo = dateTo;
        return this;
    }

    public EventMarkerInfoHolder setDuration(String duration)
    {
        this._duration = duration;
        return this;
    }

    public String getDate()
    {
        return _date;
    }

    public String getDateFrom()
    {
        return _dateFrom;
    }

    public String getDateTo()
    {
        return _dateTo;
    }

    public String getDuration()
    {
        return _duration;
    }

    public EventMarkerInfoHolder(Context context, MarkerOptions options)
    {
        super(context, options);
        setLayoutId(R.layout.marker_info_window_event);
    }

    public double getAdditional()
    {
        return _additional;
    }

    /**
     * Narrows the return type so chained calls keep this subclass. The cast holds because the base
     * setter returns this.
     */
    @Override
    public EventMarkerInfoHolder setTitle(String title)
    {
        return (EventMarkerInfoHolder) super.setTitle(title);
    }

    @Override
    public EventMarkerInfoHolder setAddress(String address)
    {
        return (EventMarkerInfoHolder) super.setAddress(address);
    }

    @Override
    public View getView(Marker marker)
    {
        View view = super.getView(marker);
        setUpField(view, R.id.textDate, R.id.textLabelDate, _date);
        setUpField(view, R.id.textDateFrom, R.id.textLabelDateFrom, _dateFrom);
        setUpField(view, R.id.textDateTo, R.id.textLabelDateTo, _dateTo);
        setUpField(view, R.id.textDuration, R.id.textLabelDuration, _duration);
        setUpAdditional(view);
        return view;
    }


    private void setUpAdditional(View view)
    {
        // When a value is present the type must already be set, since switching on a null enum
        // throws a NullPointerException. Types other than the two below show nothing.
        if (_additional > -1)
        {
            MeasureSystemHelper helper = new MeasureSystemHelper(_context, CarDataController.getInstance().getPreferences());

            switch (getType())
            {
                case FUEL_ADDED:
                    setUpField(view, R.id.textAdditional, R.id.textLabelAdditional, R.string.label_fuel_amount,
                            _context.getString(R.string.template_fuel, _additional, helper.getVolumeUnit()));
                    break;
                case OVER_SPEEDING:
                    // The int cast truncates the speed, so 87.9 displays as 87, while the fuel
                    // amount keeps its fractional value.
                    setUpField(view, R.id.textAdditional, R.id.textLabelAdditional, R.string.label_speed,
                            _context.getString(R.string.template_speed, (int)_additional, helper.getSpeedUnit()));
                    break;
            }

        }
    }

    /**
     * Leaves both views untouched when value is null. Otherwise it shows the value and its label,
     * and replaces the label text only when given a positive string resource id.
     */
    private void setUpField(View view, int id, int boldId, int hintId, String value)
    {
        if (value != null)
        {
            TextView textView = view.findViewById(id);
            textView.setText(value);
            textView.setVisibility(View.VISIBLE);
            TextView textBoldView = view.findViewById(boldId);
            textBoldView.setVisibility(View.VISIBLE);
            if (hintId > 0)
                textBoldView.setText(hintId);
        }
    }

    /**
     * Passes -1 as the hint so the label keeps the text from the layout.
     */
    private void setUpField(View view, int id, int boldId, String value)
    {
        setUpField(view, id, boldId, -1, value);
    }

}
