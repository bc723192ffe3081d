/*
 * Base position record: latitude, longitude, an integer direction and an optional time. It can be
 * serialized or parcelled, and it converts to a Google Maps LatLng. AddressHolder extends it and
 * writes its own fields after these four. So adding a field here changes where the subclass data
 * sits in the parcel.
 */
package com.pelritec.core.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

import com.prilevel.androidtools.holder.DateTimeHolder;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class LocationHolder implements Serializable, Parcelable {

    private double        _lat       = 0;
    private double        _lng       = 0;
    private int           _direction = 0;
    private DateTimeHolder _time      = null;

    public void setDirection(int direction) {
        _direction = direction;
    }
    public void setLat(double lat) {
        _lat = lat;
    }
    public void setLng(double lng) {
        _lng = lng;
    }
    public void setTime(DateTimeHolder time) {
        _time = time;
    }

    public LocationHolder(double lat, double lng, int direction, DateTimeHolder time) {
        _lat = lat;
        _lng = lng;
        _direction = direction;
        _time = time;
    }

    /**
     * Leaves the coordinates at 0, 0, the direction at 0 and the time null.
     */
    public LocationHolder() {}

    public double getLat() {
        return _lat;
    }
    public double getLng() {
        return _lng;
    }
    public int getDirection() {
        return _direction;
    }
    public DateTimeHolder getTime() {
        return _time;
    }

    /**
     * Only the coordinates are set; direction stays 0 and time stays null.
     */
    public LocationHolder(double lat, double lng) {
        _lat = lat;
        _lng = lng;
    }

    /**
     * Protected so AddressHolder can read these four fields before its own.
     */
    protected LocationHolder(Parcel in) {
        _lat = in.readDouble();
        _lng = in.readDouble();
        _direction = in.readInt();
        _time = in.readParcelable(DateTimeHolder.class.getClassLoader());
    }

    /**
     * A new LatLng is built on every call, so later setLat or setLng changes show up in the next
     * result.
     */
    public LatLng getLatLng() {
        return new LatLng(_lat, _lng);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of doubles, int and parcelable must match the Parcel constructor, and the
        // subclass writes its fields after this.
        dest.writeDouble(_lat);
        dest.writeDouble(_lng);
        dest.writeInt(_direction);
        dest.writeParcelable(_time, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocationHolder> CREATOR = new Creator<LocationHolder>() {
        @Override
        public LocationHolder createFromParcel(Parcel in) {
            return new LocationHolder(in);
        }

        @Override
        public LocationHolder[] newArray(int size) {
            return new LocationHolder[size];
        }
    };
}
