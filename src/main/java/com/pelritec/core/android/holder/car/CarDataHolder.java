/*
 * Holds the full state of one car: identity, alarm and fuel settings, position, speed, fuel
 * history, update timing, real-time telemetry, and initialization and unlock flags. The name and
 * selection state live in a nested additional-data holder. Every telemetry flag getter and setter
 * goes through the states of the real-time data, answering false or doing nothing while that data
 * is absent. Equality, hash code and string form all rest on the id alone, so two holders with the
 * same id count as the same car in maps and lists. The object can be serialized or written to an
 * Android parcel.
 */
package com.pelritec.core.android.holder.car;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelritec.core.android.holder.FuelHistoryHolder;
import com.pelritec.core.android.holder.LocationHolder;
import com.pelritec.core.android.holder.RealTimeDataHolder;
import com.pelritec.core.android.holder.TelemDataStatesHolder;
import com.pelritec.core.android.interfaces.CarData;
import com.prilevel.androidtools.holder.DateTimeHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CarDataHolder
        implements CarData, Serializable, Parcelable {
    /**
     * Monitor used by addFuelHistory only; getFuelHistory hands out the list without taking it.
     */
    private final Object[] lock = new Object[]{};
    private int _id;
    private byte _alarmType = 0;
    /**
     * Default capacity kept until a positive value is set or a constructor supplies one.
     */
    private int _fuelCapacity = 70;
    private int _eventCount;
    private short _speed;
    private LocationHolder _position;
    private CarAdditionalDataHolder _carAdditionalData;
    private List<FuelHistoryHolder> _fuelHistory;
    private DateTimeHolder _updateTime;
    private long _lastRequest = 0;
    private RealTimeDataHolder _realTimeData;
    private boolean _isInitialized = false;
    private boolean _isUnlocked = false;
    private DateTimeHolder _selectedActiveAt;

    public int getId() {
        return _id;
    }

    public DateTimeHolder getSelectedActiveAt() {
        return _selectedActiveAt;
    }

    public void setSelectedActiveAt(DateTimeHolder selectedActiveAt) {
        _selectedActiveAt = selectedActiveAt;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; nested holders use their own
     * class loaders, and the fuel history is rebuilt through FuelHistoryHolder.CREATOR.
     */
    protected CarDataHolder(Parcel in) {
        _id = in.readInt();
        _alarmType = in.readByte();
        _fuelCapacity = in.readInt();
        _eventCount = in.readInt();
        _position = in.readParcelable(LocationHolder.class.getClassLoader());
        _carAdditionalData = in.readParcelable(CarAdditionalDataHolder.class.getClassLoader());
        _fuelHistory = in.createTypedArrayList(FuelHistoryHolder.CREATOR);
        _updateTime = in.readParcelable(DateTimeHolder.class.getClassLoader());
        _lastRequest = in.readLong();
        _realTimeData = in.readParcelable(RealTimeDataHolder.class.getClassLoader());
        _isInitialized = in.readByte() != 0;
        _isUnlocked = in.readByte() != 0;
    }

    /**
     * Every public constructor passes through here, so a new car always has an additional-data
     * holder and a fuel history holding one placeholder entry.
     */
    private CarDataHolder(String name) {
        _carAdditionalData = new CarAdditionalDataHolder(name);
        _fuelHistory = new ArrayList<>();
        _fuelHistory.add(new FuelHistoryHolder());
    }

    public byte getAlarmType() {
        return _alarmType;
    }

    public void setAlarmType(byte alarmType) {
        _alarmType = alarmType;
    }

    public int getFuelCapacity() {
        return _fuelCapacity;
    }

    public int getEventCount() {
        return _eventCount;
    }

    public void setEventCount(int eventCount) {
        _eventCount = eventCount;
    }

    public void setPosition(LocationHolder position) {
        _position = position;
    }

    public LocationHolder getPosition() {
        return _position;
    }

    public short getSpeed() {
        return _speed;
    }

    public void setSpeed(short speed) {
        _speed = speed;
    }

    public CarAdditionalDataHolder getCarAdditionalData() {
        return _carAdditionalData;
    }

    public List<FuelHistoryHolder> getFuelHistory() {
        return _fuelHistory;
    }

    public DateTimeHolder getUpdateTime() {
        return _updateTime;
    }

    public long getLastRequest() {
        return _lastRequest;
    }

    public void setLastRequest(long lastRequest) {
        _lastRequest = lastRequest;
    }

    public RealTimeDataHolder getRealTimeData() {
        return _realTimeData;
    }

    public void setRealTimeData(RealTimeDataHolder realTimeData) {
        _realTimeData = realTimeData;
    }

    public boolean isInitialized() {
        return _isInitialized;
    }

    public boolean isUnlocked() {
        return _isUnlocked;
    }

    public void setUnlocked(boolean unlocked) {
        _isUnlocked = unlocked;
    }

    public CarDataHolder(int id, String name) {
        this(name);
        _id = id;
    }

    /**
     * Assigns the fuel capacity as given, without the positive check that setFuelCapacity applies.
     */
    public CarDataHolder(int id, String name, byte alarmType, int fuelCapacity) {
        this(id, name);
        _alarmType = alarmType;
        _fuelCapacity = fuelCapacity;
    }

    /**
     * Same value as getId, exposed through the CarData interface.
     */
    @Override
    public int getCarId() {
        return _id;
    }

    public String getName() {
        return _carAdditionalData.getName();
    }

    /**
     * The name is stored in the additional-data holder, whose setName ignores null or empty names.
     */
    public void setName(String name) {
        _carAdditionalData.setName(name);
    }

    /**
     * Copies model, plate, engine, year, color and a non-empty name into the additional data; the
     * IMEI is not copied.
     */
    public void setCarDetails(CarDetailsHolder carDetails) {
        _carAdditionalData.setCarDetails(carDetails);
    }

    /**
     * Zero or negative capacities are ignored, so setFuelCapacity(0) on a new car keeps 70.
     */
    public void setFuelCapacity(int capacity) {
        if (capacity > 0) {
            _fuelCapacity = capacity;
        }
    }

    /**
     * Once a time is set, accepts only a strictly newer timestamp: with 1000 stored, 900 and 1000
     * are ignored and 1100 replaces it.
     */
    public void setUpdateTime(DateTimeHolder updateTime) {
        if (_updateTime == null || updateTime.getTimestamp() > _updateTime.getTimestamp()) {
            _updateTime = updateTime;
        }
    }

    public boolean isSelected() {
        return _carAdditionalData.isSelected();
    }

    /**
     * Forwards to the additional data, whose setter takes a primitive boolean, so the argument is
     * unboxed.
     */
    public void setSelected(Boolean isSelected) {
        _carAdditionalData.setSelected(isSelected);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any two holders with equal ids are equal regardless of their other fields; other types fall
     * back to identity comparison.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CarDataHolder) {
            return ((CarDataHolder) obj).getId() == _id;
        } else {
            return super.equals(obj);
        }
    }

    /**
     * Uses the id as the hash so it agrees with equals.
     */
    @Override
    public int hashCode() {
        return _id;
    }

    @Override
    public String toString() {
        return String.valueOf(_id);
    }

    /**
     * One-way flag: the class offers no method that sets it back to false.
     */
    public void setInitialized() {
        _isInitialized = true;
    }

    /**
     * Returns null when no real-time data has been set; every telemetry accessor below checks for
     * that.
     */
    public TelemDataStatesHolder getStates() {
        if (_realTimeData != null) {
            return _realTimeData.getStates();
        }
        return null;
    }

    /**
     * Without real-time data, this and the other is-methods below report false, which callers
     * cannot tell apart from a state that is really off.
     */
    public boolean isIgnition() {
        TelemDataStatesHolder states = getStates();
        if (states != null) {
            return states.isIgnitionOn();
        }
        return false;
    }

    public boolean isLocked() {
        TelemDataStatesHolder states = getStates();
        if (states != null) {
            return states.isLocked();
        }
        return false;
    }

    public boolean isEnableVirtualAlarm() {
        TelemDataStatesHolder states = getStates();
        if (states != null) {
            return states.isEnableVirtualAlarm();
        }
        return false;
    }

    /**
     * Setters change the shared states object in place, so the change is also visible through the
     * real-time data holder; with no real-time data the call is dropped.
     */
    public void setEnableVirtualAlarm(boolean isEnableVirtualAlarm) {
        TelemDataStatesHolder states = getStates();
        if (states != null) {
            states.setEnableVirtualAlarm(isEnableVirtualAlarm);
        }
    }

    public boolean isEnableUnlock() {
        TelemDataStatesHolder states = getStates();
        if (states != null) {
            return states.isEnableUnlock();
        }
        return false;
    }

    public void setEnableUnlock(boolean isEnableUnlock) {
        TelemDataStatesHolder states = getStates();
        if (states != null) {
            states.setEnableUnlock(isEnableUnlock);
        }
    }

    public boolean isEnableUnlockAlert() {
        TelemDataStatesHolder states = getStates();
        if (states != null) {
            return states.isEnableUnlockAlert();
        }
        return false;
    }

    public void setEnableUnlockAlert(boolean isEnableUnlockAlert) {
        TelemDataStatesHolder states = getStates();
        if (states != null) {
            states.setEnableUnlockAlert(isEnableUnlockAlert);
        }
    }

    public boolean isEnableEngineBlocking() {
        TelemDataStatesHolder states = getStates();
        if (states != null) {
            return states.isEnableEngineBlocking();
        }
        return false;
    }

    public void setEnableEngineBlocking(boolean isEnableEngineBlocking) {
        TelemDataStatesHolder states = getStates();
        if (states != null) {
            states.setEnableEngineBlocking(isEnableEngineBlocking);
        }
    }

    public boolean isEnableBlinkLights() {
        TelemDataStatesHolder states = getStates();
        if (states != null) {
            return states.isEnableBlinkLights();
        }
        return false;
    }

    public void setEnableBlinkLights(boolean isEnableBlinkLights) {
        TelemDataStatesHolder states = getStates();
        if (states != null) {
            states.setEnableBlinkLights(isEnableBlinkLights);
        }
    }

    public boolean isVirtualAlarmActive() {
        TelemDataStatesHolder states = getStates();
        if (states != null) {
            return states.isVirtualAlarmActive();
        }
        return false;
    }

    /**
     * Reports blocked when either isBtnExtra2On or isEngineBlocked is true.
     */
    public boolean isEngineBlocked() {
        TelemDataStatesHolder states = getStates();
        if (states != null) {
            return states.isBtnExtra2On() || states.isEngineBlocked();
        }
        return false;
    }

    /**
     * Replaces the whole list rather than appending. The old entries are cleared, then the new
     * ones are copied in, or a single placeholder is added when the input is empty, so the list
     * never ends up empty here.
     */
    public void addFuelHistory(List<FuelHistoryHolder> history) {
        synchronized (lock) {
            _fuelHistory.clear();
            if (history.size() > 0) {
                _fuelHistory.addAll(history);
            } else {
                _fuelHistory.add(new FuelHistoryHolder());
            }
        }
    }

    /**
     * Field order here must match the parcel constructor. Speed and the selected-active time are
     * not written, so a copy rebuilt from a parcel has 0 speed and a null selected-active time.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeByte(_alarmType);
        dest.writeInt(_fuelCapacity);
        dest.writeInt(_eventCount);
        dest.writeParcelable(_position, flags);
        dest.writeParcelable(_carAdditionalData, flags);
        dest.writeTypedList(_fuelHistory);
        dest.writeParcelable(_updateTime, flags);
        dest.writeLong(_lastRequest);
        dest.writeParcelable(_realTimeData, flags);
        dest.writeByte(_isInitialized ? (byte) 1 : (byte) 0);
        dest.writeByte(_isUnlocked ? (byte) 1 : (byte) 0);
    }

    /**
     * Android finds this static field by name when rebuilding a CarDataHolder from a parcel.
     */
    public static final Parcelable.Creator<CarDataHolder> CREATOR = new Parcelable.Creator<CarDataHolder>() {
        public CarDataHolder createFromParcel(Parcel source) {
            return new CarDataHolder(source);
        }

        public CarDataHolder[] newArray(int size) {
            return new CarDataHolder[size];
        }
    };
}
