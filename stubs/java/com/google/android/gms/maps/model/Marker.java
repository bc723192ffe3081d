// Stand-in for the Google Maps Android SDK: it only keeps and replays what it is given (no tiles, no rendering).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * A marker on a GoogleMap. Its info window is kept by the map, which shows one at a time.
 */
public final class Marker {
	private final GoogleMap _map;
	private final String _id;
	private LatLng _position;
	private final String _title;
	private final String _snippet;
	private BitmapDescriptor _icon;
	private final float _zIndex;
	private Object _tag;

	/** Made by GoogleMap.addMarker. */
	public Marker(GoogleMap map, String id, MarkerOptions options) {
		_map = map;
		_id = id;
		_position = options.getPosition();
		_title = options.getTitle();
		_snippet = options.getSnippet();
		_icon = options.getIcon();
		_zIndex = options.getZIndex();
	}

	public String getId() {
		return _id;
	}

	public LatLng getPosition() {
		return _position;
	}

	public void setPosition(LatLng position) {
		_position = position;
	}

	public String getTitle() {
		return _title;
	}

	public String getSnippet() {
		return _snippet;
	}

	public BitmapDescriptor getIcon() {
		return _icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		_icon = icon;
	}

	public float getZIndex() {
		return _zIndex;
	}

	public Object getTag() {
		return _tag;
	}

	public void setTag(Object tag) {
		_tag = tag;
	}

	public void showInfoWindow() {
		_map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		_map.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return _map.getInfoWindowMarker() == this;
	}

	public void remove() {
		_map.removeMarker(this);
	}
}
