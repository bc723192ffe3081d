/*
 * A plain mutable record for one route report entry: a type code, integer start and end times,
 * coordinates and an amount. Every field starts at zero and is changed only through its setter. It
 * implements neither Serializable nor Parcelable.
 */
package com.pelritec.core.android.holder;

public class RouteReportEventHolder {

    private int    _type;
    private int    _startTime;
    private int    _endTime;
    private double _lat;
    private double _lon;
    private float  _amount;

    public void setAmount(float amount) {
        _amount = amount;
    }
    public void setEndTime(int endTime) {
        _endTime = endTime;
    }
    public void setLat(double lat) {
        _lat = lat;
    }
    public void setLon(double lon) {
        _lon = lon;
    }
    public void setStartTime(int startTime) {
        _startTime = startTime;
    }
    public void setType(int type) {
        _type = type;
    }

    public int getType() {
        return _type;
    }
    public int getStartTime() {
        return _startTime;
    }
    public int getEndTime() {
        return _endTime;
    }
    public double getLat() {
        return _lat;
    }
    public double getLon() {
        return _lon;
    }
    public float getAmount() {
        return _amount;
    }
}
