// Stand-in for the Google Maps Android SDK: it only keeps and replays what it is given (no tiles, no rendering).
package com.google.android.gms.maps;

import android.location.Location;

/**
 * Feeds the map's my-location layer. The map activates it while my location is enabled.
 */
public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
