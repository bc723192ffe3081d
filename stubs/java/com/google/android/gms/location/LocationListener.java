/*
 * Stand-in for LocationListener of Google Play services' location library (play-services-location).
 * It talks to no server and to no Google Play services app.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
