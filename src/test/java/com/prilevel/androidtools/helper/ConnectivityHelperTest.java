/*
 * Checks that ConnectivityHelper.isNetworkConnected reports a connection when the active network's
 * capabilities carry only the ethernet transport, as set on Robolectric's shadow
 * ConnectivityManager. The network state permission is granted first.
 */
package com.prilevel.androidtools.helper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityHelperTest {

    @Test
    public void wiredEthernetCountsAsConnected() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        // The capabilities are attached to whatever network the shadow reports as active, which is
        // the one the helper looks up.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);

        assertTrue(ConnectivityHelper.isNetworkConnected(app));
    }
}
