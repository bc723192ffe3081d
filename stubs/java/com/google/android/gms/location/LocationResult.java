/*
 * Stand-in for LocationResult of Google Play services' location library (play-services-location).
 * Only the members the project calls, plus the create factory FusedLocationProviderClient uses. It
 * talks to no server and to no Google Play services app.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class LocationResult {

    private final List<Location> _locations;

    private LocationResult(List<Location> locations) {
        _locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(new ArrayList<>(locations));
    }

    // The newest location, the last of the list; null when the list is empty.
    public Location getLastLocation() {
        return _locations.isEmpty() ? null : _locations.get(_locations.size() - 1);
    }
}
