/*
 * One sensor reading for a car: a time plus integer volt and temp values. It can be serialized or
 * parcelled, and the parcel layout is int, parcelable, int, int.
 */
package com.pelritec.core.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

import com.prilevel.androidtools.holder.DateTimeHolder;

import java.io.Serializable;

public class TelemDataSensorsHolder implements Serializable, Parcelable {

    private int           _carId = 0;
    private DateTimeHolder _time  = null;
    private int           _volt  = 0;
    private int           _temp  = 0;

    /**
     * Values are stored as given, with no range checks.
     */
    public TelemDataSensorsHolder(int carId, DateTimeHolder time, int volt, int temp) {
        _carId = carId;
        _time = time;
        _volt = volt;
        _temp = temp;
    }

    public int getCarId() {
        return _carId;
    }
    public DateTimeHolder getTime() {
        return _time;
    }
    public int getVolt() {
        return _volt;
    }
    public int getTemp() {
        return _temp;
    }

    /**
     * The read order must match writeToParcel. Since volt and temp are both ints, swapping them
     * would not fail but would mix up the values.
     */
    protected TelemDataSensorsHolder(Parcel in) {
        _carId = in.readInt();
        // A null time written with writeParcelable is read back as null.
        _time = in.readParcelable(DateTimeHolder.class.getClassLoader());
        _volt = in.readInt();
        _temp = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_carId);
        dest.writeParcelable(_time, flags);
        dest.writeInt(_volt);
        dest.writeInt(_temp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TelemDataSensorsHolder> CREATOR = new Creator<TelemDataSensorsHolder>() {
        @Override
        public TelemDataSensorsHolder createFromParcel(Parcel in) {
            return new TelemDataSensorsHolder(in);
        }

        @Override
        public TelemDataSensorsHolder[] newArray(int size) {
            return new TelemDataSensorsHolder[size];
        }
    };
}
