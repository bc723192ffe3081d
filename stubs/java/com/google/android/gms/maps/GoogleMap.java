// Stand-in for the Google Maps Android SDK: it only keeps and replays what it is given (no tiles, no rendering).
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of a SupportMapFragment. It keeps the markers, polylines, camera, settings and listeners
 * it is given. A run reads them back with the getters and plays a user's taps with
 * performMarkerClick, performInfoWindowClick and performCameraMove.
 */
public class GoogleMap {
	private static final float MIN_ZOOM = 2;
	private static final float MAX_ZOOM = 21;

	private final View _view;
	private final UiSettings _uiSettings = new UiSettings();
	private final List<Marker> _markers = new ArrayList<>();
	private final List<Polyline> _polylines = new ArrayList<>();
	private int _nextMarkerId;
	private CameraPosition _camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
	private float _maxZoomPreference = MAX_ZOOM;
	// 1 is the normal map.
	private int _mapType = 1;
	private boolean _buildingsEnabled = true;
	private boolean _myLocationEnabled;
	private LocationSource _locationSource;
	private boolean _locationSourceActive;
	private Location _myLocation;
	private InfoWindowAdapter _infoWindowAdapter;
	private Marker _infoWindowMarker;
	private View _infoWindowView;
	private OnMarkerClickListener _onMarkerClickListener;
	private OnInfoWindowClickListener _onInfoWindowClickListener;
	private OnCameraMoveStartedListener _onCameraMoveStartedListener;
	private OnCameraIdleListener _onCameraIdleListener;

	private final LocationSource.OnLocationChangedListener _onLocationChanged = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			_myLocation = location;
		}
	};

	/** Made by SupportMapFragment with its view, whose size the camera and projection use. */
	GoogleMap(View view) {
		_view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, "m" + _nextMarkerId++, options);
		_markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		_polylines.add(polyline);
		return polyline;
	}

	/** Removes every marker and polyline; settings and listeners stay. */
	public void clear() {
		_infoWindowMarker = null;
		_infoWindowView = null;
		_markers.clear();
		_polylines.clear();
	}

	public CameraPosition getCameraPosition() {
		return _camera;
	}

	/**
	 * Tells the camera-move listener at once, moves the camera to the end of the animation and
	 * tells the idle listener from the main looper.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
	}

	public Projection getProjection() {
		return new Projection(_camera, _view.getWidth(), _view.getHeight(), getDensity());
	}

	public UiSettings getUiSettings() {
		return _uiSettings;
	}

	public void setMaxZoomPreference(float maxZoomPreference) {
		_maxZoomPreference = maxZoomPreference;
	}

	public void setMapType(int type) {
		_mapType = type;
	}

	public int getMapType() {
		return _mapType;
	}

	public void setBuildingsEnabled(boolean enabled) {
		_buildingsEnabled = enabled;
	}

	public boolean isBuildingsEnabled() {
		return _buildingsEnabled;
	}

	/** While my location is enabled the location source is active and its locations are kept. */
	public void setMyLocationEnabled(boolean enabled) {
		_myLocationEnabled = enabled;
		updateLocationSource();
	}

	public boolean isMyLocationEnabled() {
		return _myLocationEnabled;
	}

	public void setLocationSource(LocationSource source) {
		if (_locationSourceActive) {
			_locationSource.deactivate();
			_locationSourceActive = false;
		}
		_locationSource = source;
		updateLocationSource();
	}

	public LocationSource getLocationSource() {
		return _locationSource;
	}

	/** The last location the active location source reported. */
	public Location getMyLocation() {
		return _myLocation;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		_infoWindowAdapter = adapter;
	}

	public InfoWindowAdapter getInfoWindowAdapter() {
		return _infoWindowAdapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		_onMarkerClickListener = listener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return _onMarkerClickListener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		_onInfoWindowClickListener = listener;
	}

	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return _onInfoWindowClickListener;
	}

	public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
		_onCameraMoveStartedListener = listener;
	}

	public OnCameraMoveStartedListener getOnCameraMoveStartedListener() {
		return _onCameraMoveStartedListener;
	}

	public void setOnCameraIdleListener(OnCameraIdleListener listener) {
		_onCameraIdleListener = listener;
	}

	public OnCameraIdleListener getOnCameraIdleListener() {
		return _onCameraIdleListener;
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<>(_markers));
	}

	public List<Polyline> getPolylines() {
		return Collections.unmodifiableList(new ArrayList<>(_polylines));
	}

	/** The marker whose info window is shown, or null. */
	public Marker getInfoWindowMarker() {
		return _infoWindowMarker;
	}

	/** The view the info window adapter gave for the shown window; null for the default window. */
	public View getInfoWindowView() {
		return _infoWindowView;
	}

	/**
	 * A tap on the marker: the click listener first; when there is none or it returns false, the
	 * info window is shown and the camera centres on the marker.
	 */
	public void performMarkerClick(Marker marker) {
		if (_onMarkerClickListener == null || !_onMarkerClickListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
			moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), OnCameraMoveStartedListener.REASON_API_ANIMATION);
		}
	}

	/** A tap on the shown info window of the marker. */
	public void performInfoWindowClick(Marker marker) {
		if (_onInfoWindowClickListener != null) {
			_onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	/** The user moving the camera by a gesture. */
	public void performCameraMove(CameraUpdate update) {
		moveCamera(update, OnCameraMoveStartedListener.REASON_GESTURE);
	}

	/**
	 * Called by Marker.showInfoWindow. The window of one marker at a time is shown: the adapter's
	 * getInfoWindow, else its getInfoContents; without a view the default window needs a title.
	 */
	public void showInfoWindow(Marker marker) {
		if (!_markers.contains(marker)) {
			return;
		}
		View view = null;
		if (_infoWindowAdapter != null) {
			view = _infoWindowAdapter.getInfoWindow(marker);
			if (view == null) {
				view = _infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (view != null || marker.getTitle() != null) {
			_infoWindowMarker = marker;
			_infoWindowView = view;
		} else {
			_infoWindowMarker = null;
			_infoWindowView = null;
		}
	}

	/** Called by Marker.hideInfoWindow. */
	public void hideInfoWindow(Marker marker) {
		if (_infoWindowMarker == marker) {
			_infoWindowMarker = null;
			_infoWindowView = null;
		}
	}

	/** Called by Marker.remove. */
	public void removeMarker(Marker marker) {
		hideInfoWindow(marker);
		_markers.remove(marker);
	}

	private void moveCamera(CameraUpdate update, int reason) {
		if (_onCameraMoveStartedListener != null) {
			_onCameraMoveStartedListener.onCameraMoveStarted(reason);
		}
		CameraPosition position = update.apply(_camera, _view.getWidth(), _view.getHeight(), getDensity());
		float zoom = Math.max(MIN_ZOOM, Math.min(Math.min(MAX_ZOOM, _maxZoomPreference), position.zoom));
		_camera = CameraPosition.fromLatLngZoom(position.target, zoom);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the camera stops, as it may have been replaced meanwhile.
				if (_onCameraIdleListener != null) {
					_onCameraIdleListener.onCameraIdle();
				}
			}
		});
	}

	private void updateLocationSource() {
		boolean active = _myLocationEnabled && _locationSource != null;
		if (active && !_locationSourceActive) {
			_locationSourceActive = true;
			_locationSource.activate(_onLocationChanged);
		} else if (!active && _locationSourceActive) {
			_locationSourceActive = false;
			_locationSource.deactivate();
		}
	}

	private float getDensity() {
		return _view.getResources().getDisplayMetrics().density;
	}

	public interface OnMarkerClickListener {
		/** True when the tap is handled; false lets the map show the info window and centre. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraMoveStartedListener {
		int REASON_GESTURE = 1;
		int REASON_API_ANIMATION = 2;
		int REASON_DEVELOPER_ANIMATION = 3;

		void onCameraMoveStarted(int reason);
	}

	public interface OnCameraIdleListener {
		void onCameraIdle();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}
}
