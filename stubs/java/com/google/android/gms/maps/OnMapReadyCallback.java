// Stand-in for the Google Maps Android SDK: it only keeps and replays what it is given (no tiles, no rendering).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
