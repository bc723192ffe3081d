/*
 * Holds the data behind one map marker's info window and serves it both as the window content and
 * as a marker-clustering item. Values are set through chained setters before display, and getView
 * inflates the chosen layout and writes in the title and address. The address can arrive later
 * through the AddressSetterGetter interface, and until then a loading label is shown in its place.
 */
package com.pelritec.core.android.holder.markerinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelritec.core.R;
import com.pelritec.core.android.helper.MarkerInfoHelper;
import com.pelritec.core.android.holder.TripEventHolder;
import com.pelritec.core.android.observer.OnAddressAnswer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;

public class MarkerInfoHolder implements MarkerInfoHelper.MarkerInfoView, OnAddressAnswer.AddressSetterGetter<MarkerInfoHolder>, ClusterItem
{
    private LatLng _position;
    private String _title;
    private String _address;
    private TripEventHolder.TYPE _type;
    /**
     * Package-private so subclasses in this package read them directly. getView inflates whichever
     * layout id was set last.
     */
    int _layoutId;
    Context _context;
    private MarkerOptions _markerOptions;

    public int getLayoutId()
    {
        return _layoutId;
    }

    protected MarkerInfoHolder setLayoutId(int layoutId)
    {
        this._layoutId = layoutId;
        return this;
    }

    public Context getContext()
    {
        return _context;
    }

    public MarkerOptions getMarkerOptions()
    {
        return _markerOptions;
    }


    @Override
    public LatLng getPosition()
    {
        return _position;
    }

    public MarkerInfoHolder setPosition(LatLng position)
    {
        this._position = position;
        return this;
    }

    @Override
    public String getTitle()
    {
        return _title;
    }

    public MarkerInfoHolder setTitle(String title)
    {
        this._title = title;
        return this;
    }

    @Override
    public String getAddress()
    {
        return _address;
    }

    @Override
    public MarkerInfoHolder setAddress(String address)
    {
        this._address = address;
        return this;
    }


    /**
     * Always null, so no snippet text is attached to clustered markers.
     */
    @Override
    public String getSnippet()
    {
        return null;
    }

    public TripEventHolder.TYPE getType()
    {
        return _type;
    }

    public MarkerInfoHolder setType(TripEventHolder.TYPE type)
    {
        this._type = type;
        return this;
    }

    /**
     * Selects the simple layout, which subclass constructors replace by calling setLayoutId
     * afterwards.
     */
    public MarkerInfoHolder(Context context, MarkerOptions markerOptions)
    {
        _context = context;
        _markerOptions = markerOptions;
        setLayoutId(R.layout.marker_info_window_simple);
    }

    @Override
    public View getView(Marker marker)
    {
        // A fresh view is built on every call, so each redraw reflects the current title and
        // address. Inflating with a null parent means the root's layout parameters from the XML
        // are not applied.
        View view = LayoutInflater.from(_context).inflate(_layoutId, null);
        ((TextView) view.findViewById(R.id.textTitle)).setText(getTitle());
        TextView textAddress = view.findViewById(R.id.textAddress);
        textAddress.setText(getAddress() != null ? getAddress() : _context.getString(R.string.label_loading_address));
        return view;
    }
}
