// Stand-in for the Google Maps Android SDK: it only keeps and replays what it is given (no tiles, no rendering).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move made by CameraUpdateFactory: a target with a zoom (NaN keeps the current zoom), or
 * bounds to fit into a size in pixels (-1 takes the map view's size) less the padding.
 */
public final class CameraUpdate {
	private final LatLng _target;
	private final float _zoom;
	private final LatLngBounds _bounds;
	private final int _width;
	private final int _height;
	private final int _padding;

	CameraUpdate(LatLng target, float zoom) {
		_target = target;
		_zoom = zoom;
		_bounds = null;
		_width = -1;
		_height = -1;
		_padding = 0;
	}

	CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
		_target = null;
		_zoom = Float.NaN;
		_bounds = bounds;
		_width = width;
		_height = height;
		_padding = padding;
	}

	/** The camera after this update; the map clamps the zoom to its range. */
	CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, float density) {
		if (_bounds == null) {
			return CameraPosition.fromLatLngZoom(_target, Float.isNaN(_zoom) ? current.zoom : _zoom);
		}
		int width = (_width < 0 ? mapWidth : _width) - 2 * _padding;
		int height = (_height < 0 ? mapHeight : _height) - 2 * _padding;
		double spanX = Projection.x(_bounds.northeast.longitude) - Projection.x(_bounds.southwest.longitude);
		if (spanX < 0) {
			spanX += 1;
		}
		double spanY = Projection.y(_bounds.southwest.latitude) - Projection.y(_bounds.northeast.latitude);
		double zoom = Math.min(fit(width, spanX, density), fit(height, spanY, density));
		return CameraPosition.fromLatLngZoom(_bounds.getCenter(), (float) zoom);
	}

	/** The zoom at which span (a fraction of the world) fills pixels; a single point fits at any zoom. */
	private static double fit(int pixels, double span, float density) {
		if (span == 0) {
			return Double.POSITIVE_INFINITY;
		}
		return Math.log(Math.max(pixels, 0) / Projection.worldSize(0, density) / span) / Math.log(2);
	}
}
