// Stand-in for the Google Maps Android SDK: it only keeps and replays what it is given (no tiles, no rendering).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<LatLng> _points;
	private final float _width;
	private final int _color;

	/** Made by GoogleMap.addPolyline. */
	public Polyline(PolylineOptions options) {
		_points = new ArrayList<>(options.getPoints());
		_width = options.getWidth();
		_color = options.getColor();
	}

	public List<LatLng> getPoints() {
		return _points;
	}

	public float getWidth() {
		return _width;
	}

	public int getColor() {
		return _color;
	}
}
