/*
 * Static checks on network and location state through the platform system services. Each network
 * method first checks ACCESS_NETWORK_STATE. Without that permission, the query methods report true
 * and the register and unregister methods do nothing. The location methods have no permission gate
 * and return false when no LocationManager is available.
 */
package com.prilevel.androidtools.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class ConnectivityHelper {
    /**
     * Without the android.permission.ACCESS_NETWORK_STATE permission the network
     * is assumed to be available.
     */
    public static boolean isNetworkAvailable(final Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED) {

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Counts every network the system knows about, not whether one is active or can reach
            // the internet. A null manager gives false here, unlike a missing permission, which
            // gives true.
            return cm != null && cm.getAllNetworks().length > 0;
        }
        return true;
    }

    @SuppressWarnings("all")
    public static boolean isNetworkConnected(final Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // getActiveNetwork and NetworkCapabilities need API 23. Older devices use the
                // NetworkInfo path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network network = cm.getActiveNetwork();
                    NetworkCapabilities capabilities = network != null ? cm.getNetworkCapabilities(network) : null;

                    // Only Wi-Fi, cellular or Ethernet transports count. An active network with
                    // any other transport, or with no capabilities returned, gives false.
                    return (capabilities != null) &&
                            (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
                } else {
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    return info != null && info.isConnected();
                }
            }
        }

        // Reached when the permission is missing or the manager is null, so both cases report
        // connected.
        return true;
    }

    public static void registerNetworkCallback(final Context context, final ConnectivityManager.NetworkCallback networkCallback) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // The callback fires only for networks that have internet capability and are not
                // restricted. The same callback instance must later go to
                // unregisterNetworkCallback.
                cm.registerNetworkCallback(
                        new NetworkRequest.Builder()
                                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                                .build(), networkCallback);
            }
        }
    }

    /**
     * Pass the exact callback object that was registered. Without the permission this silently
     * skips unregistering.
     */
    public static void unregisterNetworkCallback(final Context context, final ConnectivityManager.NetworkCallback networkCallback) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null)
                cm.unregisterNetworkCallback(networkCallback);
        }
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);

        // True when either the GPS or the network provider is enabled. A null manager gives false.
        return locationManager != null && (
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        );
    }

    public static boolean isGpsLocationEnabled(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkLocationEnabled(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
