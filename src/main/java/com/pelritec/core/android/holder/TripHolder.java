/*
 * Summarises one trip: start and end dates and locations, time spent driving and stopped,
 * distance, fuel used and fuel consumption. The numeric fields start at 0 and the object fields
 * start null until their setters are called.
 */
package com.pelritec.core.android.holder;

import com.prilevel.androidtools.holder.DateTimeHolder;

public class TripHolder {
	private DateTimeHolder _dateFrom;
	private DateTimeHolder _dateTo;
	
	private LocationHolder _locationFrom;
	private LocationHolder _locationTo;
	
	private int _durationDriving = 0;
	private int _durationStopped = 0;
	
	private int _distance = 0;
	
	private double _fuelConsumption = 0;
	private double _fuelUsed = 0;
	
	public void setDateFrom(DateTimeHolder dateFrom) {
		_dateFrom = dateFrom;
	}
	public void setDateTo(DateTimeHolder dateTo) {
		_dateTo = dateTo;
	}
	public void setDistance(int distance) {
		_distance = distance;
	}
	public void setDurationDriving(int durationDriving) {
		_durationDriving = durationDriving;
	}
	public void setDurationStopped(int durationStopped) {
		_durationStopped = durationStopped;
	}
	public void setFuelUsed(double fuelUsed) {
		_fuelUsed = fuelUsed;
	}
	public void setLocationFrom(LocationHolder locationFrom) {
		_locationFrom = locationFrom;
	}
	public void setLocationTo(LocationHolder locationTo) {
		_locationTo = locationTo;
	}
	
	public DateTimeHolder getDateFrom() {
		return _dateFrom;
	}
	public DateTimeHolder getDateTo() {
		return _dateTo;
	}
	public LocationHolder getLocationFrom() {
		return _locationFrom;
	}
	public LocationHolder getLocationTo() {
		return _locationTo;
	}
	public int getDurationDriving() {
		return _durationDriving;
	}
	public int getDurationStopped() {
		return _durationStopped;
	}
	public int getDistance() {
		return _distance;
	}
	public double getFuelConsumption() {
		return _fuelConsumption;
	}
	public double getFuelUsed() {
		return _fuelUsed;
	}
	
	/**
	 * Only positive values are stored. Zero or negative input is ignored and the previous value is
	 * kept, which is 0 at first. For example, setting 7.5 and then -1 leaves 7.5.
	 */
	public void setFuelConsumption(double fuelConsumption) {
		if (fuelConsumption > 0) {
			_fuelConsumption = fuelConsumption;
		}
	}
}
