/*
 * A fuel level reading for one car at a given time, stored as a short. The level is clamped so it
 * is never negative, and the object can be serialized or parcelled.
 */
package com.pelritec.core.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

import com.prilevel.androidtools.holder.DateTimeHolder;

import java.io.Serializable;

public class TelemDataFuelHolder implements Serializable, Parcelable {

    private int           _carId     = 0;
    private DateTimeHolder _time      = null;
    private short         _fuelLevel = 0;

    public int getCarId() {
        return _carId;
    }
    public DateTimeHolder getTime() {
        return _time;
    }
    public short getFuelLevel() {
        return _fuelLevel;
    }

    public TelemDataFuelHolder(int carId, DateTimeHolder time, short fuelLevel) {
        _carId = carId;
        _time = time;
        // Negative levels become 0, so -5 is stored as 0, while 40 stays 40.
        _fuelLevel = fuelLevel > 0 ? fuelLevel : 0;
    }

    /**
     * No clamping is done here; the value was already clamped when the object was built and then
     * written.
     */
    protected TelemDataFuelHolder(Parcel in) {
        _carId = in.readInt();
        _time = in.readParcelable(DateTimeHolder.class.getClassLoader());
        // The short was written as an int, so it is cast back. Values that fit in a short come
        // back unchanged.
        _fuelLevel = (short) in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_carId);
        dest.writeParcelable(_time, flags);
        dest.writeInt(_fuelLevel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TelemDataFuelHolder> CREATOR = new Creator<TelemDataFuelHolder>() {
        @Override
        public TelemDataFuelHolder createFromParcel(Parcel in) {
            return new TelemDataFuelHolder(in);
        }

        @Override
        public TelemDataFuelHolder[] newArray(int size) {
            return new TelemDataFuelHolder[size];
        }
    };
}
