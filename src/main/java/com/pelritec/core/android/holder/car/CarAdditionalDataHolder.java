/*
 * Adds a selection flag, a voltage multiplier, an odometer reading and a GPS satellite count to
 * the basic car description, and carries them across Android parcels. Parcel writing and reading
 * both handle the inherited fields first and then these four.
 */
package com.pelritec.core.android.holder.car;

import android.os.Parcel;
import android.os.Parcelable;

public class CarAdditionalDataHolder extends CarDetailsHolder {
    private int _gpsSatellites = 0;
    private boolean _isSelected;
    private int _voltageMultiplier;
    private long _odometer;

    public void setGpsSatellites(int gpsSatellites) {
        _gpsSatellites = gpsSatellites;
    }

    public void setOdometer(long odometer) {
        _odometer = odometer;
    }

    public void setSelected(boolean selected) {
        _isSelected = selected;
    }

    public boolean isSelected() {
        return _isSelected;
    }

    public int getVoltageMultiplier() {
        return _voltageMultiplier;
    }

    public long getOdometer() {
        return _odometer;
    }

    /**
     * Reads the four own fields in exactly the order writeToParcel writes them; any mismatch
     * shifts every later value.
     */
    protected CarAdditionalDataHolder(Parcel in) {
        super(in);
        _isSelected = in.readByte() != 0;
        _voltageMultiplier = in.readInt();
        _odometer = in.readLong();
        _gpsSatellites = in.readInt();
    }

    /**
     * The name goes through setName, which ignores null or empty text, so an empty name leaves the
     * inherited empty default.
     */
    CarAdditionalDataHolder(String name) {
        setName(name);
    }

    public int getGpsSatellites() {
        return _gpsSatellites;
    }

    /**
     * Copies six descriptive fields but not the IMEI; an empty source name leaves the current name
     * unchanged.
     */
    void setCarDetails(CarDetailsHolder carDetails) {
        setName(carDetails.getName());
        setModel(carDetails.getModel());
        setLicensePlate(carDetails.getLicensePlate());
        setEngine(carDetails.getEngine());
        setYear(carDetails.getYear());
        setColor(carDetails.getColor());
    }

    public void setVoltageMultiplier(int voltageMultiplier) {
        // Scaled against a 12 V base; never lower than 1
        float reverseVoltage = (voltageMultiplier / 10.0f) / 12.0f;
        // Worked values: 240 gives 24/12 = 2.0, stored as 2; 180 gives 1.5, rounded to 2; 50 gives
        // about 0.42, rounded to 0 and then raised to 1 below.
        _voltageMultiplier = Math.round(reverseVoltage);
        if (_voltageMultiplier == 0) {
            _voltageMultiplier = 1;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(_isSelected ? (byte) 1 : (byte) 0);
        dest.writeInt(_voltageMultiplier);
        dest.writeLong(_odometer);
        dest.writeInt(_gpsSatellites);
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<CarAdditionalDataHolder> CREATOR = new Parcelable.Creator<CarAdditionalDataHolder>() {
        public CarAdditionalDataHolder createFromParcel(Parcel source) {
            return new CarAdditionalDataHolder(source);
        }

        public CarAdditionalDataHolder[] newArray(int size) {
            return new CarAdditionalDataHolder[size];
        }
    };
}
