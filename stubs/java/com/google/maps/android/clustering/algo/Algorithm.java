// Stand-in for the Google Maps Android utility library: it only keeps and replays what it is given (no tiles, no rendering).
package com.google.maps.android.clustering.algo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds a ClusterManager's items and groups them by distance on screen: taking the items in the
 * order they were added, each item not yet grouped starts a cluster at its position and takes every
 * other ungrouped item within the maximum distance (in dp, the world being 256 dp * 2^zoom wide).
 */
public class Algorithm<T extends ClusterItem> {
	private final List<T> _items = new ArrayList<>();
	private int _maxDistance = 100;

	public boolean addItem(T item) {
		return _items.add(item);
	}

	public boolean removeItem(T item) {
		return _items.remove(item);
	}

	public boolean removeItems(Collection<T> items) {
		return _items.removeAll(items);
	}

	public void clearItems() {
		_items.clear();
	}

	public void setMaxDistanceBetweenClusteredItems(int maxDistance) {
		_maxDistance = maxDistance;
	}

	public Set<? extends Cluster<T>> getClusters(float zoom) {
		// The distance as a fraction of the world width at this zoom.
		double distance = _maxDistance / (256 * Math.pow(2, zoom));
		Set<StaticCluster<T>> clusters = new LinkedHashSet<>();
		List<T> left = new ArrayList<>(_items);
		while (!left.isEmpty()) {
			T first = left.remove(0);
			StaticCluster<T> cluster = new StaticCluster<>(first.getPosition());
			cluster._items.add(first);
			double x = x(first.getPosition());
			double y = y(first.getPosition());
			for (Iterator<T> iterator = left.iterator(); iterator.hasNext(); ) {
				T item = iterator.next();
				if (Math.hypot(x(item.getPosition()) - x, y(item.getPosition()) - y) <= distance) {
					cluster._items.add(item);
					iterator.remove();
				}
			}
			clusters.add(cluster);
		}
		return clusters;
	}

	private static double x(LatLng position) {
		return position.longitude / 360 + 0.5;
	}

	/** Mercator, 0 at the top of the world and 1 at the bottom. */
	private static double y(LatLng position) {
		double sin = Math.sin(Math.toRadians(position.latitude));
		return Math.max(0, Math.min(1, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)));
	}

	private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
		private final LatLng _position;
		private final List<T> _items = new ArrayList<>();

		StaticCluster(LatLng position) {
			_position = position;
		}

		@Override
		public LatLng getPosition() {
			return _position;
		}

		@Override
		public Collection<T> getItems() {
			return _items;
		}

		@Override
		public int getSize() {
			return _items.size();
		}
	}
}
