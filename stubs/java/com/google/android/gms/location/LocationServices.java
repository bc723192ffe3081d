/*
 * Stand-in for LocationServices of Google Play services' location library
 * (play-services-location). Only the members the project calls. It talks to no server and to no
 * Google Play services app: the client it hands out relays android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
