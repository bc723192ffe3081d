/*
 * Sums up one day of trips: the date, total duration, distance and fuel used, plus that day's trip
 * list. It also holds an expanded flag. Nothing here computes the totals; callers set them, and
 * they are not checked against the trips in the list.
 */
package com.pelritec.core.android.holder;

import com.prilevel.androidtools.holder.DateTimeHolder;

import java.util.ArrayList;
import java.util.List;

public class DayTripsHolder {

    private DateTimeHolder _date        = null;
    private int           _duration   = 0;
    private int           _distance   = 0;
    private double        _fuelUsed   = 0;
    /**
     * The list is created once and never replaced. getTrips returns this live list, so callers add
     * trips to it directly.
     */
    private List<TripHolder> _trips      = new ArrayList<TripHolder>();
    /**
     * A plain flag, false by default, toggled with setExpanded.
     */
    private boolean       _isExpanded = false;

    public void setDate(DateTimeHolder date) {
        _date = date;
    }
    public void setDistance(int distance) {
        _distance = distance;
    }
    public void setDuration(int duration) {
        _duration = duration;
    }
    public void setExpanded(boolean expanded) {
        _isExpanded = expanded;
    }
    public void setFuelUsed(double fuelUsed) {
        _fuelUsed = fuelUsed;
    }

    public DateTimeHolder getDate() {
        return _date;
    }
    public int getDuration() {
        return _duration;
    }
    public int getDistance() {
        return _distance;
    }
    public double getFuelUsed() {
        return _fuelUsed;
    }
    public List<TripHolder> getTrips() {
        return _trips;
    }
    public boolean isExpanded() {
        return _isExpanded;
    }
}
