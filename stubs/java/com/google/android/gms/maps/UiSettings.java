// Stand-in for the Google Maps Android SDK: it only keeps and replays what it is given (no tiles, no rendering).
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean _myLocationButtonEnabled = true;
	private boolean _compassEnabled = true;
	private boolean _mapToolbarEnabled = true;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		_myLocationButtonEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return _myLocationButtonEnabled;
	}

	public void setCompassEnabled(boolean enabled) {
		_compassEnabled = enabled;
	}

	public boolean isCompassEnabled() {
		return _compassEnabled;
	}

	public void setMapToolbarEnabled(boolean enabled) {
		_mapToolbarEnabled = enabled;
	}

	public boolean isMapToolbarEnabled() {
		return _mapToolbarEnabled;
	}
}
