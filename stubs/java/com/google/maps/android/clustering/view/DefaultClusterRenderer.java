// Stand-in for the Google Maps Android utility library: it only keeps and replays what it is given (no tiles, no rendering).
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Puts the clusters of a ClusterManager on the map: a cluster marker for each cluster that
 * shouldRenderAsCluster accepts (at least the minimum cluster size), otherwise a marker for each of
 * its items. An item that already has a marker keeps it and is only moved to the item's position;
 * a new item marker runs onBeforeClusterItemRendered, then onClusterItemRendered. Cluster markers
 * are made anew on each render, after onBeforeClusterRendered.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {
	private final ClusterManager<T> _clusterManager;
	private final Context _context;
	private int _minClusterSize = 4;
	private Map<T, Marker> _itemMarkers = new HashMap<>();
	private final List<Marker> _clusterMarkers = new ArrayList<>();

	public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
		_context = context;
		_clusterManager = clusterManager;
	}

	public void setMinClusterSize(int minClusterSize) {
		_minClusterSize = minClusterSize;
	}

	/** The marker of an item shown on its own, or null. */
	public Marker getMarker(T clusterItem) {
		return _itemMarkers.get(clusterItem);
	}

	public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
		for (Marker marker : _clusterMarkers) {
			_clusterManager.getClusterMarkerCollection().remove(marker);
		}
		_clusterMarkers.clear();

		Map<T, Marker> itemMarkers = new HashMap<>();
		for (Cluster<T> cluster : clusters) {
			if (shouldRenderAsCluster(cluster)) {
				MarkerOptions markerOptions = new MarkerOptions().position(cluster.getPosition());
				onBeforeClusterRendered(cluster, markerOptions);
				_clusterMarkers.add(_clusterManager.getClusterMarkerCollection().addMarker(markerOptions));
			} else {
				for (T item : cluster.getItems()) {
					Marker marker = _itemMarkers.remove(item);
					if (marker == null) {
						MarkerOptions markerOptions = new MarkerOptions().position(item.getPosition());
						onBeforeClusterItemRendered(item, markerOptions);
						marker = _clusterManager.getMarkerCollection().addMarker(markerOptions);
						onClusterItemRendered(item, marker);
					} else {
						marker.setPosition(item.getPosition());
					}
					itemMarkers.put(item, marker);
				}
			}
		}
		// Items now gone or inside a cluster lose their markers.
		for (Marker marker : _itemMarkers.values()) {
			_clusterManager.getMarkerCollection().remove(marker);
		}
		_itemMarkers = itemMarkers;
	}

	protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
		return cluster.getSize() >= _minClusterSize;
	}

	/** Gives the marker the item's title and snippet. */
	protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
		markerOptions.title(item.getTitle()).snippet(item.getSnippet());
	}

	protected void onClusterItemRendered(T clusterItem, Marker marker) {
	}

	/** Gives the cluster marker an icon showing the number of items. */
	protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
		TextView text = new TextView(_context);
		text.setText(String.valueOf(cluster.getSize()));
		IconGenerator iconGenerator = new IconGenerator(_context);
		iconGenerator.setContentView(text);
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
	}
}
