/*
 * Receives the result of one address lookup for a map marker and stores it in the marker's tag.
 * When the lookup fails it stores a no-address label instead. After storing, an open info window
 * is refreshed so it redraws with the new text.
 */
package com.pelritec.core.android.observer;

import android.content.Context;

import com.pelritec.core.R;
import com.pelritec.core.android.holder.AddressHolder;
import com.google.android.gms.maps.model.Marker;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class OnAddressAnswer implements SingleObserver<AddressHolder>
{
    protected Marker _marker;
    private Context _context;

    public OnAddressAnswer(Context context, Marker marker)
    {
        this._context = context;
        this._marker = marker;
    }

    /**
     * The disposable is not kept, so this observer cannot cancel the lookup.
     */
    @Override
    public void onSubscribe(Disposable d)
    {

    }

    @Override
    public void onSuccess(AddressHolder addressHolder)
    {
        setUpMarker(addressHolder.getAddress());
    }

    @Override
    public void onError(Throwable e)
    {
        setUpMarker(_context.getString(R.string.label_no_address));
    }


    private void setUpMarker(String address)
    {
        setAddress(address);
        // Re-show an open info window so it picks up the new address
        if (_marker.isInfoWindowShown())
        {
            _marker.hideInfoWindow();
            _marker.showInfoWindow();
        }
    }

    private void setAddress(String address)
    {
        // A tag that does not implement AddressSetterGetter is left unchanged, though the info
        // window refresh still happens.
        Object tag = _marker.getTag();
        if (tag instanceof AddressSetterGetter)
        {
            AddressSetterGetter addressSetterGetter = (AddressSetterGetter) tag;
            addressSetterGetter.setAddress(address);
        }
    }

    public interface AddressSetterGetter<T>
    {
        T setAddress(String address);

        String getAddress();
    }
}
