/*
 * Stand-in for LocationRequest of Google Play services' location library (play-services-location).
 * Only the members the project calls, plus the getters FusedLocationProviderClient reads. It talks to
 * no server and to no Google Play services app.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long _interval = 3600000;
    private long _fastestInterval = 600000;
    private float _smallestDisplacement;
    private int _priority = 102;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        _interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        _fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float smallestDisplacementMeters) {
        _smallestDisplacement = smallestDisplacementMeters;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        _priority = priority;
        return this;
    }

    public long getInterval() {
        return _interval;
    }

    public long getFastestInterval() {
        return _fastestInterval;
    }

    public float getSmallestDisplacement() {
        return _smallestDisplacement;
    }

    public int getPriority() {
        return _priority;
    }
}
