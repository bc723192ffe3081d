/*
 * Describes a car by name, IMEI, licence plate, model, color, year and engine, with defaults of
 * empty strings, year 0 and engine -1. These fields are written to and read from an Android
 * parcel. Only setName filters its input; the other setters store whatever they get, null
 * included.
 */
package com.pelritec.core.android.holder.car;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class CarDetailsHolder
        implements Serializable, Parcelable {
    private String _name = "";
    private String _imei = "";
    private String _licensePlate = "";
    private String _model = "";
    private String _color = "";
    private int _year = 0;
    private int _engine = -1;

    public void setColor(String color) {
        _color = color;
    }

    public void setEngine(int engine) {
        _engine = engine;
    }

    public void setImei(String imei) {
        _imei = imei;
    }

    public void setLicensePlate(String licensePlate) {
        _licensePlate = licensePlate;
    }

    public void setModel(String model) {
        _model = model;
    }

    public void setYear(int year) {
        _year = year;
    }

    /**
     * Subclass constructors call this implicitly, and it also serves direct creation.
     */
    public CarDetailsHolder() {
    }

    /**
     * Reads in the same order writeToParcel writes. A subclass reads its own fields right after
     * these, so adding a field here shifts the subclass layout too.
     */
    protected CarDetailsHolder(Parcel in) {
        _name = in.readString();
        _imei = in.readString();
        _licensePlate = in.readString();
        _model = in.readString();
        _color = in.readString();
        _year = in.readInt();
        _engine = in.readInt();
    }

    public String getName() {
        return _name;
    }

    public String getImei() {
        return _imei;
    }

    public String getLicensePlate() {
        return _licensePlate;
    }

    public String getModel() {
        return _model;
    }

    public String getColor() {
        return _color;
    }

    public int getYear() {
        return _year;
    }

    public int getEngine() {
        return _engine;
    }

    /**
     * TextUtils.isEmpty is true for null and for a zero-length string, so either leaves the
     * previous name in place, which is initially the empty default.
     */
    public void setName(String name) {
        if (!TextUtils.isEmpty(name)) {
            _name = name;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_name);
        dest.writeString(_imei);
        dest.writeString(_licensePlate);
        dest.writeString(_model);
        dest.writeString(_color);
        dest.writeInt(_year);
        dest.writeInt(_engine);
    }

    /**
     * Builds the base type only; the subclass declares its own CREATOR.
     */
    public static final Parcelable.Creator<CarDetailsHolder> CREATOR = new Parcelable.Creator<CarDetailsHolder>() {
        public CarDetailsHolder createFromParcel(Parcel source) {
            return new CarDetailsHolder(source);
        }

        public CarDetailsHolder[] newArray(int size) {
            return new CarDetailsHolder[size];
        }
    };
}
