/*
 * Collects one car's trip as two lists, track points and events, tagged with a car id that stays
 * -1 until the constructor or setCarId gives one.
 */
package com.pelritec.core.android.holder;

import com.pelritec.core.android.interfaces.CarData;

import java.util.ArrayList;
import java.util.List;

public class TripDataHolder implements CarData {
	private int _carId = -1;
	private List<TripPointHolder> _points = new ArrayList<TripPointHolder>();
	private List<TripEventHolder> _events = new ArrayList<TripEventHolder>();
	
	public TripDataHolder() {
	}
	public TripDataHolder(int carId) {
		_carId = carId;
	}
	
	@Override
	public int getCarId() {
		return _carId;
	}
	public void setCarId(int carId) {
		_carId = carId;
	}
	/**
	 * Returns the held list itself, so callers fill it directly; the lists have no setters and are
	 * never null.
	 */
	public List<TripPointHolder> getPoints() {
		return _points;
	}
	public List<TripEventHolder> getEvents() {
		return _events;
	}
}
