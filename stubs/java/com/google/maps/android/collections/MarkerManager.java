// Stand-in for the Google Maps Android utility library: it only keeps and replays what it is given (no tiles, no rendering).
package com.google.maps.android.collections;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Groups a map's markers into collections, each with its own click listeners and info window
 * adapter. It sets itself as the map's marker click, info window click listener and info window
 * adapter, and hands each call to the collection of the marker (markers of no collection get
 * false and null).
 */
public class MarkerManager implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.InfoWindowAdapter {
	private final GoogleMap _map;
	private final Map<Marker, Collection> _collections = new HashMap<>();

	public MarkerManager(GoogleMap map) {
		_map = map;
		map.setOnMarkerClickListener(this);
		map.setOnInfoWindowClickListener(this);
		map.setInfoWindowAdapter(this);
	}

	public Collection newCollection() {
		return new Collection();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Collection collection = _collections.get(marker);
		return collection != null && collection._onMarkerClickListener != null
				&& collection._onMarkerClickListener.onMarkerClick(marker);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Collection collection = _collections.get(marker);
		if (collection != null && collection._onInfoWindowClickListener != null) {
			collection._onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	@Override
	public View getInfoWindow(Marker marker) {
		Collection collection = _collections.get(marker);
		return collection != null && collection._infoWindowAdapter != null
				? collection._infoWindowAdapter.getInfoWindow(marker) : null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		Collection collection = _collections.get(marker);
		return collection != null && collection._infoWindowAdapter != null
				? collection._infoWindowAdapter.getInfoContents(marker) : null;
	}

	public class Collection {
		private GoogleMap.OnMarkerClickListener _onMarkerClickListener;
		private GoogleMap.OnInfoWindowClickListener _onInfoWindowClickListener;
		private GoogleMap.InfoWindowAdapter _infoWindowAdapter;

		public Marker addMarker(MarkerOptions options) {
			Marker marker = _map.addMarker(options);
			_collections.put(marker, this);
			return marker;
		}

		/** Removes the marker from the map when it belongs to this collection. */
		public boolean remove(Marker marker) {
			if (_collections.remove(marker, this)) {
				marker.remove();
				return true;
			}
			return false;
		}

		public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
			_onMarkerClickListener = listener;
		}

		public void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener listener) {
			_onInfoWindowClickListener = listener;
		}

		public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
			_infoWindowAdapter = adapter;
		}
	}
}
