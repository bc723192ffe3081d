package com.pelritec.core.android.helper;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Builds an info window adapter that takes each marker's content from its tag.
 */
public class MarkerInfoHelper
{
    /** View für ein Marker */
    public interface MarkerInfoView
    {
        /**
         * Erzeugt die View für ein Marker
         * @param marker Marker
         * @return View
         */
        public View getView(Marker marker);
    }

    /** Gibt ein Adapter für {@link com.google.android.gms.maps.GoogleMap.InfoWindowAdapter} zurück */
    public static GoogleMap.InfoWindowAdapter getInfoWindowAdapter()
    {
        return new GoogleMap.InfoWindowAdapter()
        {
            @Override
            public View getInfoWindow(Marker marker)
            {
                // Returning null keeps the map's default frame and asks getInfoContents for the
                // body.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker)
            {
                Object tag = marker.getTag();
                // A marker whose tag is not a MarkerInfoView gets null, so the map shows its
                // default content.
                return tag instanceof MarkerInfoView ? ((MarkerInfoView)tag).getView(marker) : null;
            }
        };
    }
}
