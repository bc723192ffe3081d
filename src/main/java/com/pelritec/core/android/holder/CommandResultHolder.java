/*
 * Records the outcome of a command for one car: the car id, the time and the command id. It can be
 * sent through Java serialization or through an Android Parcel. The parcel layout is int,
 * parcelable, int, and the reading constructor must follow that same sequence.
 */
package com.pelritec.core.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

import com.prilevel.androidtools.holder.DateTimeHolder;

import java.io.Serializable;

public class CommandResultHolder implements Serializable, Parcelable {

    private int        _carId     = 0;
    private DateTimeHolder _time;
    private int        _commandId = 0;

    public CommandResultHolder(int carId, DateTimeHolder time, int commandId) {
        _carId = carId;
        _time = time;
        _commandId = commandId;
    }

    public int getCarId() {
        return _carId;
    }
    public DateTimeHolder getTime() {
        return _time;
    }
    public int getCommandId() {
        return _commandId;
    }

    /**
     * Read order must match writeToParcel exactly. Reading the time before the car id would shift
     * every later value.
     */
    protected CommandResultHolder(Parcel in) {
        _carId = in.readInt();
        // The class loader of DateTimeHolder is passed so the time object can be rebuilt. A null
        // time written by writeParcelable comes back as null.
        _time = in.readParcelable(DateTimeHolder.class.getClassLoader());
        _commandId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_carId);
        dest.writeParcelable(_time, flags);
        dest.writeInt(_commandId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommandResultHolder> CREATOR = new Creator<CommandResultHolder>() {
        @Override
        public CommandResultHolder createFromParcel(Parcel in) {
            return new CommandResultHolder(in);
        }

        @Override
        public CommandResultHolder[] newArray(int size) {
            return new CommandResultHolder[size];
        }
    };
}
