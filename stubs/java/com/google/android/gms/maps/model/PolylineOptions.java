// Stand-in for the Google Maps Android SDK: it only keeps and replays what it is given (no tiles, no rendering).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> _points = new ArrayList<>();
	private float _width = 10;
	private int _color = 0xff000000;

	public PolylineOptions add(LatLng... points) {
		_points.addAll(Arrays.asList(points));
		return this;
	}

	public PolylineOptions width(float width) {
		_width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		_color = color;
		return this;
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
