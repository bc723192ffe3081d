/*
 * One position sample for a car: time, latitude, longitude, speed and direction, with speed and
 * direction stored as shorts. It can be serialized or parcelled. The field order in writeToParcel
 * must match the Parcel constructor, and both shorts travel as ints.
 */
package com.pelritec.core.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

import com.prilevel.androidtools.holder.DateTimeHolder;

import java.io.Serializable;

public class TelemDataPositionHolder implements Serializable, Parcelable {

    private int           _carId     = 0;
    private DateTimeHolder _time      = null;
    private double        _lat       = 0;
    private double        _lon       = 0;
    private short         _speed     = 0;
    private short         _direction = 0;

    public TelemDataPositionHolder(int carId, DateTimeHolder time, double lat, double lon, short speed, short direction) {
        _carId = carId;
        _time = time;
        _lat = lat;
        _lon = lon;
        _speed = speed;
        _direction = direction;
    }

    public int getCarId() {
        return _carId;
    }
    public DateTimeHolder getTime() {
        return _time;
    }
    public double getLat() {
        return _lat;
    }
    public double getLon() {
        return _lon;
    }
    public short getSpeed() {
        return _speed;
    }
    public short getDirection() {
        return _direction;
    }

    /**
     * Delegates to the full constructor with speed and direction both 0, for samples that have
     * only coordinates.
     */
    public TelemDataPositionHolder(int carId, DateTimeHolder time, double lat, double lon) {
        this(carId, time, lat, lon, (short) 0, (short) 0);
    }

    protected TelemDataPositionHolder(Parcel in) {
        _carId = in.readInt();
        _time = in.readParcelable(DateTimeHolder.class.getClassLoader());
        _lat = in.readDouble();
        _lon = in.readDouble();
        // Speed and direction were written with writeInt, so they are narrowed back to short here.
        // Reading them in the wrong order would swap them silently.
        _speed = (short) in.readInt();
        _direction = (short) in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_carId);
        dest.writeParcelable(_time, flags);
        dest.writeDouble(_lat);
        dest.writeDouble(_lon);
        // Parcel has no short writer, so each short is widened to an int.
        dest.writeInt(_speed);
        dest.writeInt(_direction);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TelemDataPositionHolder> CREATOR = new Creator<TelemDataPositionHolder>() {
        @Override
        public TelemDataPositionHolder createFromParcel(Parcel in) {
            return new TelemDataPositionHolder(in);
        }

        @Override
        public TelemDataPositionHolder[] newArray(int size) {
            return new TelemDataPositionHolder[size];
        }
    };
}
