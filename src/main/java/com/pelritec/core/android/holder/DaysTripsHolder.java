/*
 * Groups per-day trip summaries for one car and keeps a running trip count that callers raise as
 * they add days.
 */
package com.pelritec.core.android.holder;

import com.pelritec.core.android.interfaces.CarData;

import java.util.ArrayList;
import java.util.List;

public class DaysTripsHolder implements CarData {

    /**
     * Stays -1 when the no-arg constructor is used and setCarId is never called.
     */
    private int                _carId      = -1;
    private List<DayTripsHolder> _trips      = new ArrayList<DayTripsHolder>();
    private int                _tripsCount = 0;

    public DaysTripsHolder() {}
    public DaysTripsHolder(int carId) {
        _carId = carId;
    }
    public void setCarId(int carId) {
        _carId = carId;
    }

    @Override
    public int getCarId() {
        return _carId;
    }
    public List<DayTripsHolder> getTrips() {
        return _trips;
    }

    public int getTripsCount() {
        return _tripsCount;
    }
    /**
     * Adds to the count rather than replacing it. Adding days with 3 and 2 trips gives 5. The
     * count is not taken from the list size.
     */
    public void incTripsCount(int tripsCount) {
        _tripsCount += tripsCount;
    }
}
