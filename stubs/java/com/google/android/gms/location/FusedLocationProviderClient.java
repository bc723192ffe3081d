/*
 * Stand-in for FusedLocationProviderClient of Google Play services' location library
 * (play-services-location). Only the members the project calls. It talks to no server and to no
 * Google Play services app: each callback is registered as an android.location.LocationListener on
 * the LocationManager's GPS provider and gets what that provider reports (under Robolectric, what a
 * run sets with ShadowLocationManager.simulateLocation), wrapped in a LocationResult, on the given
 * looper.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    private final LocationManager _locationManager;
    private final Map<LocationCallback, android.location.LocationListener> _listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        android.location.LocationListener listener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        // A callback registered again replaces its earlier registration, as in the real client.
        removeLocationUpdates(callback);
        synchronized (_listeners) {
            _listeners.put(callback, listener);
        }
        _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(),
                request.getSmallestDisplacement(), listener, looper);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener;
        synchronized (_listeners) {
            listener = _listeners.remove(callback);
        }
        if (listener != null)
            _locationManager.removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
