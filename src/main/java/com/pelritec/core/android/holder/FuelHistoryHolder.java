/*
 * One fuel history point: a date, a fuel amount and a distance. It can be serialized or parcelled,
 * and it is written and read in that same order.
 */
package com.pelritec.core.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

import com.prilevel.androidtools.holder.DateTimeHolder;

import java.io.Serializable;

public class FuelHistoryHolder implements Serializable, Parcelable {

    /**
     * With the no-arg constructor, the date built from -1L, fuel -1 and distance -1 serve as
     * defaults. The three-argument constructor overwrites all of them and may store a null date.
     */
    private DateTimeHolder _date     = new DateTimeHolder(-1L);
    private double        _fuel     = -1;
    private long          _distance = -1;

    public FuelHistoryHolder(DateTimeHolder date, double fuel, long distance) {
        _date = date;
        _fuel = fuel;
        _distance = distance;
    }

    public FuelHistoryHolder() {}

    /**
     * Reads parcelable, double, long, matching writeToParcel. A null date that was written comes
     * back as null.
     */
    protected FuelHistoryHolder(Parcel in) {
        _date = in.readParcelable(DateTimeHolder.class.getClassLoader());
        _fuel = in.readDouble();
        _distance = in.readLong();
    }

    public DateTimeHolder getDate() {
        return _date;
    }
    public double getFuel() {
        return _fuel;
    }
    public long getDistance() {
        return _distance;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_date, flags);
        dest.writeDouble(_fuel);
        dest.writeLong(_distance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FuelHistoryHolder> CREATOR = new Creator<FuelHistoryHolder>() {
        @Override
        public FuelHistoryHolder createFromParcel(Parcel in) {
            return new FuelHistoryHolder(in);
        }

        @Override
        public FuelHistoryHolder[] newArray(int size) {
            return new FuelHistoryHolder[size];
        }
    };
}
