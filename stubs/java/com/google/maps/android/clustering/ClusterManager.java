// Stand-in for the Google Maps Android utility library: it only keeps and replays what it is given (no tiles, no rendering).
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.collections.MarkerManager;

import java.util.Collection;

/**
 * Keeps items and, on cluster(), groups them for the camera's zoom and hands the groups to its
 * renderer, which puts the markers on the map right away. Given to the map as its marker and
 * info window click listener, it passes the clicks to the collection holding the marker; as
 * camera idle listener it clusters again.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
	private final GoogleMap _map;
	private final MarkerManager _markerManager;
	private final MarkerManager.Collection _markers;
	private final MarkerManager.Collection _clusterMarkers;
	private final Algorithm<T> _algorithm = new Algorithm<>();
	private DefaultClusterRenderer<T> _renderer;

	public ClusterManager(Context context, GoogleMap map) {
		_map = map;
		_markerManager = new MarkerManager(map);
		_markers = _markerManager.newCollection();
		_clusterMarkers = _markerManager.newCollection();
		_renderer = new DefaultClusterRenderer<>(context, map, this);
	}

	/** The collection holding the markers of single items. */
	public MarkerManager.Collection getMarkerCollection() {
		return _markers;
	}

	/** The collection holding the markers of clusters. */
	public MarkerManager.Collection getClusterMarkerCollection() {
		return _clusterMarkers;
	}

	public Algorithm<T> getAlgorithm() {
		return _algorithm;
	}

	public void setRenderer(DefaultClusterRenderer<T> renderer) {
		_renderer = renderer;
	}

	public boolean addItem(T item) {
		return _algorithm.addItem(item);
	}

	/** The item's marker goes at the next cluster(). */
	public boolean removeItem(T item) {
		return _algorithm.removeItem(item);
	}

	public boolean removeItems(Collection<T> items) {
		return _algorithm.removeItems(items);
	}

	public void clearItems() {
		_algorithm.clearItems();
	}

	public void cluster() {
		_renderer.onClustersChanged(_algorithm.getClusters(_map.getCameraPosition().zoom));
	}

	@Override
	public void onCameraIdle() {
		cluster();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return _markerManager.onMarkerClick(marker);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		_markerManager.onInfoWindowClick(marker);
	}
}
