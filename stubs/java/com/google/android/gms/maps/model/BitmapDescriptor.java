// Stand-in for the Google Maps Android SDK: it only keeps and replays what it is given (no tiles, no rendering).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image: it holds the bitmap or the drawable resource id it was made from.
 */
public final class BitmapDescriptor {
	private final Bitmap _bitmap;
	private final int _resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		_bitmap = bitmap;
		_resourceId = resourceId;
	}

	/** The bitmap given to fromBitmap, null for a resource. */
	public Bitmap getBitmap() {
		return _bitmap;
	}

	/** The resource id given to fromResource, 0 for a bitmap. */
	public int getResourceId() {
		return _resourceId;
	}
}
