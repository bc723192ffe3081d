/*
 * Stores a trip event at a location with a type, start and end time, an amount and a minimum and
 * maximum speed; all are set through setters after construction.
 */
package com.pelritec.core.android.holder;

import com.prilevel.androidtools.holder.DateTimeHolder;

public class TripEventHolder extends LocationHolder {
	private TYPE _type;
	private DateTimeHolder _startTime;
	private DateTimeHolder _endTime;
	private float _amount;
	private int _minSpeed;
	private int _maxSpeed;
	
	public TYPE getType() {
		return _type;
	}
	public DateTimeHolder getStartTime() {
		return _startTime;
	}
	public void setStartTime(DateTimeHolder startTime) {
		_startTime = startTime;
	}
	public DateTimeHolder getEndTime() {
		return _endTime;
	}
	public void setEndTime(DateTimeHolder endTime) {
		_endTime = endTime;
	}
	public float getAmount() {
		return _amount;
	}
	public void setAmount(float amount) {
		_amount = amount;
	}
	public int getMinSpeed() {
		return _minSpeed;
	}
	public void setMinSpeed(int minSpeed) {
		_minSpeed = minSpeed;
	}
	public int getMaxSpeed() {
		return _maxSpeed;
	}
	public void setMaxSpeed(int maxSpeed) {
		_maxSpeed = maxSpeed;
	}
	/**
	 * Maps a numeric id to TYPE by ordinal. Ids of 0 or below, or of 15 and above (the number of
	 * TYPE values), fall back to UNKNOWN. For example, 3 gives ALARM and 15 gives UNKNOWN.
	 */
	public void setType(int typeId) {
		_type = typeId > 0 && typeId < TYPE.values().length ? TYPE.values()[typeId] : TYPE.UNKNOWN;
	}
	
	/**
	 * Subtracts the start timestamp from the end timestamp, so both times must be set before
	 * calling; the unit is whatever DateTimeHolder.getTimestamp returns.
	 */
	public long getDuration() {
		return _endTime.getTimestamp() - _startTime.getTimestamp();
	}
	
	/**
	 * Declaration order is the id mapping that setType uses, so inserting or reordering constants
	 * changes what every numeric id means.
	 */
	public enum TYPE {
		UNKNOWN,
		PARKING,
		STOP,
		ALARM,
		FUEL_STOLEN,
		FUEL_ADDED,
		LOGIC_INPUT,
		ADDITIONAL_INPUT,
		ADDITIONAL2_INPUT,
		NO_GPS,
		GSM_JAMMING,
		OVER_SPEEDING,
		FAST_SLOWING,
		FAST_SPEEDING,
		SLOW_TRAFFIC;
	}
}
