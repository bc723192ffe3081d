/*
 * Adds a fuel reading and a speed to a location point; both stay -1 until their setter is called.
 */
package com.pelritec.core.android.holder;

public class TripPointHolder extends LocationHolder {
	private float _fuel = -1;
	private int _speed = -1;
	
	public void setFuel(float fuel) {
		_fuel = fuel;
	}
	public void setSpeed(int speed) {
		_speed = speed;
	}
	
	public float getFuel() {
		return _fuel;
	}
	public int getSpeed() {
		return _speed;
	}
}
