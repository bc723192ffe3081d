/*
 * Carries a map location together with a one-line address, and notes whether that line is empty.
 * The coordinates, direction and time come from LocationHolder and are parcelled first. The
 * address fields are added after them, so the parent and child must keep this order.
 */
package com.pelritec.core.android.holder;

import android.location.Address;
import android.os.Parcel;
import android.text.TextUtils;

public class AddressHolder extends LocationHolder {

    private String  _address = null;
    /**
     * Starts as true, so an object built with the no-arg constructor counts as empty until
     * setEmpty is called.
     */
    private boolean _isEmpty = true;

    public void setAddress(String address) {
        _address = address;
    }
    public void setEmpty(boolean empty) {
        _isEmpty = empty;
    }

    public AddressHolder() {
        super();
    }

    /**
     * Only the first address line is kept. A null line gives isEmpty true, as does an empty one.
     * Direction stays 0 and time stays null.
     */
    public AddressHolder(double lat, double lon, Address address) {
        super(lat, lon);
        _address = address.getAddressLine(0);
        _isEmpty = TextUtils.isEmpty(_address);
    }

    /**
     * Fields are read in the same order writeToParcel writes them: the parent fields, then the
     * string, then the flag byte.
     */
    protected AddressHolder(Parcel in) {
        super(in);
        _address = in.readString();
        _isEmpty = in.readByte() != 0;
    }

    public String getAddress() {
        return _address;
    }
    public boolean isEmpty() {
        return _isEmpty;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(_address);
        // The flag is stored as a byte because Parcel has no boolean writer; 1 is read back as
        // true.
        dest.writeByte((byte) (_isEmpty ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AddressHolder> CREATOR = new Creator<AddressHolder>() {
        @Override
        public AddressHolder createFromParcel(Parcel in) {
            return new AddressHolder(in);
        }

        @Override
        public AddressHolder[] newArray(int size) {
            return new AddressHolder[size];
        }
    };
}
