/*
 * Stand-in for LocationCallback of Google Play services' location library (play-services-location).
 * Only the members the project calls. It talks to no server and to no Google Play services app.
 */
package com.google.android.gms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
