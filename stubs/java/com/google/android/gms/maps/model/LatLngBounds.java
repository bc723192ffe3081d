// Stand-in for the Google Maps Android SDK: it only keeps and replays what it is given (no tiles, no rendering).
package com.google.android.gms.maps.model;

/**
 * A rectangle in degrees. When west is greater than east the bounds cross the 180th meridian.
 */
public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public boolean contains(LatLng point) {
		return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
				&& containsLongitude(southwest.longitude, northeast.longitude, point.longitude);
	}

	public LatLng getCenter() {
		double west = southwest.longitude;
		double east = northeast.longitude;
		// Across the 180th meridian east is shifted by a full turn; LatLng wraps the result back.
		double longitude = west <= east ? (west + east) / 2 : (west + east + 360) / 2;
		return new LatLng((southwest.latitude + northeast.latitude) / 2, longitude);
	}

	@Override
	public String toString() {
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}

	private static boolean containsLongitude(double west, double east, double longitude) {
		return west <= east ? west <= longitude && longitude <= east : west <= longitude || longitude <= east;
	}

	public static final class Builder {
		private double _south = Double.POSITIVE_INFINITY;
		private double _north = Double.NEGATIVE_INFINITY;
		private double _west = Double.NaN;
		private double _east = Double.NaN;

		public Builder include(LatLng point) {
			_south = Math.min(_south, point.latitude);
			_north = Math.max(_north, point.latitude);
			double longitude = point.longitude;
			if (Double.isNaN(_west)) {
				_west = longitude;
				_east = longitude;
			} else if (!containsLongitude(_west, _east, longitude)) {
				// The bounds grow on the side that needs the shorter stretch, eastward or westward.
				double toWest = ((_west - longitude) % 360 + 360) % 360;
				double toEast = ((longitude - _east) % 360 + 360) % 360;
				if (toWest < toEast) {
					_west = longitude;
				} else {
					_east = longitude;
				}
			}
			return this;
		}

		public LatLngBounds build() {
			if (Double.isNaN(_west)) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(_south, _west), new LatLng(_north, _east));
		}
	}
}
