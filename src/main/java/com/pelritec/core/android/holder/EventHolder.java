/*
 * Holds one car event: a numeric code with a start time and an optional end time. It can be built
 * from fields, from a string map, or from a Parcel. getType sorts the code into a severity, and
 * both icon getters choose their drawables from that severity. So changing the mapping in getType
 * also changes which icons are shown.
 */
package com.pelritec.core.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelritec.core.R;
import com.pelritec.core.constants.Constants;
import com.pelritec.core.tools.DateUtils;
import com.pelritec.core.tools.Functions;
import com.prilevel.androidtools.holder.DateTimeHolder;

import java.io.Serializable;
import java.util.Map;

public class EventHolder implements Serializable, Parcelable {

    public enum TYPE {
        UNKNOWN, NOTIFY, WARNING, ERROR
    }

    private DateTimeHolder _time;
    private DateTimeHolder _endTime = null;
    private int           _event   = 0;
    private int            _carId   = 0;

    public void setCarId(int carId) {
        _carId = carId;
    }
    public void setEndTime(DateTimeHolder endTime) {
        _endTime = endTime;
    }
    public void setEvent(int event) {
        _event = event;
    }
    public void setTime(DateTimeHolder time) {
        _time = time;
    }

    public EventHolder() {}

    public DateTimeHolder getTime() {
        return _time;
    }
    public DateTimeHolder getEndTime() {
        return _endTime;
    }
    public int getEvent() {
        return _event;
    }
    public int getCarId() {
        return _carId;
    }

    public EventHolder(int carId, DateTimeHolder time, int event) {
        _carId = carId;
        _time = time;
        _event = event;
    }

    public EventHolder(int carId, DateTimeHolder time, DateTimeHolder endTime, int event) {
        _carId = carId;
        _time = time;
        _endTime = endTime;
        _event = event;
    }

    protected EventHolder(Parcel in) {
        _time = in.readParcelable(DateTimeHolder.class.getClassLoader());
        _endTime = in.readParcelable(DateTimeHolder.class.getClassLoader());
        _event = in.readInt();
        _carId = in.readInt();
    }

    /**
     * Fields missing from the map fall back to the defaults passed to toInt: -1 for the car id and
     * -999 for the event code. Times go through getDateTime, so they are never null here, unlike
     * with the no-arg constructor.
     */
    public EventHolder(Map<String, String> data) {
        final Functions f = Functions.getInstance();

        _carId = f.toInt(data.get("carId"), -1);
        _time = getDateTime(f, data.get("time"));
        _endTime = getDateTime(f, data.get("endTime"));
        _event = f.toInt(data.get("event"), -999);
    }

    /**
     * Only four codes give WARNING and only the speed-camera code gives NOTIFY. Every other code,
     * including -999 from the map constructor, gives ERROR. UNKNOWN is never returned.
     */
    public TYPE getType() {
        switch (_event) {
            case Constants.EVENT_CAR_UNLOCKED:
            case Constants.EVENT_CONNECTION_ESTABLISHED:
            case Constants.EVENT_ENGINE_UNBLOCKED:
            case Constants.EVENT_ALARM_DEACTIVATED:
                return TYPE.WARNING;

            case Constants.EVENT_SPEED_CAMERA:
                return TYPE.NOTIFY;
        }

        return TYPE.ERROR;
    }

    /**
     * NOTIFY has no case of its own and falls through to the notify drawable.
     */
    public int getImage() {
        switch (getType()) {
            case WARNING:
                return R.drawable.ic_warning_event;
            case ERROR:
                return R.drawable.ic_error_event;
        }

        return R.drawable.ic_notify_event;
    }

    public int getNotificationImage() {
        switch (getType()) {
            case WARNING:
                return R.drawable.ic_warning_small;
            case ERROR:
                return R.drawable.ic_error_small;
        }

        return R.drawable.ic_notify_small;
    }

    /**
     * A value above zero, such as 1500, is decoded through DateUtils. Zero, negative, missing or
     * unparsable values, which become -1, give a new default DateTimeHolder instead.
     */
    private DateTimeHolder getDateTime(Functions f, String datetime) {
        final int t = f.toInt(datetime, -1);

        return t > 0 ? DateUtils.decodeDate(t) : new DateTimeHolder();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (time, end time, event, car id) must match the Parcel constructor.
        dest.writeParcelable(_time, flags);
        dest.writeParcelable(_endTime, flags);
        dest.writeInt(_event);
        dest.writeInt(_carId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EventHolder> CREATOR = new Creator<EventHolder>() {
        @Override
        public EventHolder createFromParcel(Parcel in) {
            return new EventHolder(in);
        }

        @Override
        public EventHolder[] newArray(int size) {
            return new EventHolder[size];
        }
    };
}
