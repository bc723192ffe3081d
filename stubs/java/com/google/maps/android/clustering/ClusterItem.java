// Stand-in for the Google Maps Android utility library: it only keeps and replays what it is given (no tiles, no rendering).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * An item a ClusterManager places on the map; its title and snippet go to its marker.
 */
public interface ClusterItem {
	LatLng getPosition();

	String getTitle();

	String getSnippet();
}
