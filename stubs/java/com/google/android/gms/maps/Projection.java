// Stand-in for the Google Maps Android SDK: it only keeps and replays what it is given (no tiles, no rendering).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Screen pixels for the camera it was taken with. The world is a Mercator square of
 * 256 dp * 2^zoom, with the camera target at the centre of the map view.
 */
public final class Projection {
	private final CameraPosition _camera;
	private final int _width;
	private final int _height;
	private final float _density;

	Projection(CameraPosition camera, int width, int height, float density) {
		_camera = camera;
		_width = width;
		_height = height;
		_density = density;
	}

	public Point toScreenLocation(LatLng location) {
		double size = worldSize(_camera.zoom, _density);
		double x = _width / 2d + (x(location.longitude) - x(_camera.target.longitude)) * size;
		double y = _height / 2d + (y(location.latitude) - y(_camera.target.latitude)) * size;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	/** Width in pixels of the whole world at this zoom. */
	static double worldSize(double zoom, float density) {
		return 256 * density * Math.pow(2, zoom);
	}

	/** Longitude as a fraction of the world width, 0 at -180. */
	static double x(double longitude) {
		return longitude / 360 + 0.5;
	}

	/** Latitude as a fraction of the world height, 0 at the top; the poles are cut where the square ends. */
	static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
		return Math.max(0, Math.min(1, y));
	}
}
