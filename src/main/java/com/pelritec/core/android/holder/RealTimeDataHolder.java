/*
 * Bundles the latest real-time pieces for one car: position, sensors, states, command result,
 * event and fuel level. Any of these pieces may be null. Each part is parcelled as a nested
 * parcelable, and the holder's own car id comes last. The nested holders also carry car ids, which
 * are stored independently of this one.
 */
package com.pelritec.core.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelritec.core.android.interfaces.CarData;

import java.io.Serializable;

public class RealTimeDataHolder implements CarData, Serializable, Parcelable {

    private TelemDataPositionHolder _position = null;
    private TelemDataSensorsHolder  _sensors  = null;
    private TelemDataStatesHolder   _states   = null;
    private CommandResultHolder     _result   = null;
    private EventHolder             _event    = null;
    private TelemDataFuelHolder      _fuel     = null;
    /**
     * Set through a constructor or setCarId. It is not taken from the nested holders.
     */
    private int                     _carId    = 0;

    public void setCarId(int carId) {
        _carId = carId;
    }
    public void setEvent(EventHolder event) {
        _event = event;
    }
    public void setFuel(TelemDataFuelHolder fuel) {
        _fuel = fuel;
    }
    public void setPosition(TelemDataPositionHolder position) {
        _position = position;
    }
    public void setResult(CommandResultHolder result) {
        _result = result;
    }
    public void setSensors(TelemDataSensorsHolder sensors) {
        _sensors = sensors;
    }
    public void setStates(TelemDataStatesHolder states) {
        _states = states;
    }

    /**
     * Every part stays null and the car id stays 0 until the setters are used.
     */
    public RealTimeDataHolder() {}

    public TelemDataPositionHolder getPosition() {
        return _position;
    }
    public TelemDataSensorsHolder getSensors() {
        return _sensors;
    }
    public TelemDataStatesHolder getStates() {
        return _states;
    }
    public CommandResultHolder getResult() {
        return _result;
    }
    public EventHolder getEvent() {
        return _event;
    }
    public TelemDataFuelHolder getFuel() {
        return _fuel;
    }

    @Override
    public int getCarId() {
        return _carId;
    }

    /**
     * Only the car id is set; the six parts start null and are filled later through the setters.
     */
    public RealTimeDataHolder(int carId) {
        _carId = carId;
    }

    public RealTimeDataHolder(int carId, TelemDataPositionHolder position, TelemDataSensorsHolder sensors, TelemDataStatesHolder states, CommandResultHolder result, EventHolder event, TelemDataFuelHolder fuel) {
        _carId = carId;
        _position = position;
        _sensors = sensors;
        _states = states;
        _result = result;
        _event = event;
        _fuel = fuel;
    }

    /**
     * The six parts are read in the order they were written, each with its own class loader. A
     * part written as null comes back null.
     */
    protected RealTimeDataHolder(Parcel in) {
        _position = in.readParcelable(TelemDataPositionHolder.class.getClassLoader());
        _sensors = in.readParcelable(TelemDataSensorsHolder.class.getClassLoader());
        _states = in.readParcelable(TelemDataStatesHolder.class.getClassLoader());
        _result = in.readParcelable(CommandResultHolder.class.getClassLoader());
        _event = in.readParcelable(EventHolder.class.getClassLoader());
        _fuel = in.readParcelable(TelemDataFuelHolder.class.getClassLoader());
        // The car id is read last because writeToParcel writes it after all six parcelables.
        _carId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null part is written as a null marker, so partly filled holders still round-trip.
        dest.writeParcelable(_position, flags);
        dest.writeParcelable(_sensors, flags);
        dest.writeParcelable(_states, flags);
        dest.writeParcelable(_result, flags);
        dest.writeParcelable(_event, flags);
        dest.writeParcelable(_fuel, flags);
        dest.writeInt(_carId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RealTimeDataHolder> CREATOR = new Creator<RealTimeDataHolder>() {
        @Override
        public RealTimeDataHolder createFromParcel(Parcel in) {
            return new RealTimeDataHolder(in);
        }

        @Override
        public RealTimeDataHolder[] newArray(int size) {
            return new RealTimeDataHolder[size];
        }
    };
}
