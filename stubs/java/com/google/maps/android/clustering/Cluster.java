// Stand-in for the Google Maps Android utility library: it only keeps and replays what it is given (no tiles, no rendering).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

/**
 * Items close together on screen, shown as one marker when the renderer says so.
 */
public interface Cluster<T extends ClusterItem> {
	LatLng getPosition();

	Collection<T> getItems();

	int getSize();
}
