/*
 * Supplies the map info window for one car, reading title, position, fix time and speed live from
 * the wrapped CarDataHolder instead of from stored fields. The base class inflates the car layout
 * and fills in title and address. getView then adds the formatted position time and, when a speed
 * is known, the speed with the user's unit.
 */
package com.pelritec.core.android.holder.markerinfo;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelritec.core.R;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.helper.DateTimeHelper;
import com.pelritec.core.android.helper.MeasureSystemHelper;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class CarMarkerInfoHolder extends MarkerInfoHolder
{
    private final CarDataHolder _car;

    public CarDataHolder getCar()
    {
        return _car;
    }

    /**
     * Passes null marker options, so getMarkerOptions returns null for car markers. The layout id
     * set here replaces the simple layout the base constructor chose.
     */
    public CarMarkerInfoHolder(Context context, CarDataHolder car)
    {
        super(context, null);
        _car = car;
        setLayoutId(R.layout.marker_info_window_car);
    }

    @Override
    public LatLng getPosition()
    {
        // Null while the car has no position yet, for example before its first fix.
        return _car.getPosition() != null ? _car.getPosition().getLatLng() : null;
    }

    @Override
    public String getTitle()
    {
        return _car.getName();
    }

    @Override
    public CarMarkerInfoHolder setAddress(String address)
    {
        return (CarMarkerInfoHolder) super.setAddress(address);
    }

    @Override
    public View getView(Marker marker)
    {
        View view = super.getView(marker);
        TextView textDate = view.findViewById(R.id.textDate);
        if (_car.getPosition() != null)
        {
            DateTimeHelper helper = new DateTimeHelper(CarDataController.getInstance().getPreferences());
            textDate.setText(helper.getDateTimeString(_car.getPosition().getTime()));
        }
        setUpSpeed(view);
        return view;
    }

    private void setUpSpeed(View view)
    {
        // With ignition off the speed shows as 0. With ignition on, a speed below zero such as -1
        // leaves the speed row and its label as the layout defines them.
        short speed = _car.isIgnition() ? _car.getSpeed() : 0;
        if (speed > -1)
        {
            TextView textSpeed = view.findViewById(R.id.textSpeed);
            String speedString = _context.getString(R.string.template_speed, speed, new MeasureSystemHelper(_context, CarDataController.getInstance().getPreferences()).getSpeedUnit());
            textSpeed.setText(speedString);
            textSpeed.setVisibility(View.VISIBLE);
            view.findViewById(R.id.textLabelSpeed).setVisibility(View.VISIBLE);
        }
    }
}
