/*
 * Base for map screens. It hosts a SupportMapFragment child, gets its GoogleMap asynchronously and
 * configures it in setUpMap. It also serves as the map's location source: fused location updates
 * are cached, forwarded to the map's listener and then to an optional subclass listener. onCreate
 * creates the location client, and onActivityCreated adds the child map. onStart registers for
 * preference changes, requests location updates and asks for the map. onStop undoes this and drops
 * the map, so each start fetches the map again. A change to the map-type preference is applied to
 * a live map.
 */
package com.pelritec.core.android.fragment;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.pelritec.core.R;
import com.pelritec.core.android.activity.ControllerActivity;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.tools.Functions;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public abstract class MapFragment extends MainFragment implements LocationSource, OnMapReadyCallback, SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Asks for a fix at most every 5 seconds, only after a move of at least 5 metres, at high
	 * accuracy.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(5000)
			.setFastestInterval(5000)
			.setSmallestDisplacement(5F)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	private SupportMapFragment _mapFragment;
	/**
	 * Package-private for subclasses. It is null until onMapReady and again after onStop, so
	 * subclasses must check it first.
	 */
	GoogleMap _map;
	private LocationSource.OnLocationChangedListener _onLocationChangedListener;
	private FusedLocationProviderClient _locationClient;
	private Location _location;
	private LocationListener _onMyLocationChange;
	/**
	 * Read only in onCreate, so setMyLocationEnabled(false) takes effect only if called before
	 * onCreate. Otherwise no location client is made.
	 */
	private boolean _isMyLocationEnabled = true;
	/**
	 * The first camera move to the country view happens once per instance. This flag is not reset
	 * in onStop.
	 */
	private boolean _firstTime = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (_isMyLocationEnabled) {
			_locationClient = LocationServices.getFusedLocationProviderClient(getControllerActivity());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates nothing and returns the inherited _main as it is, so that view must be set
		// elsewhere.
		return _main;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		getPreferences().get().registerOnSharedPreferenceChangeListener(this);
		if (_locationClient != null) {
			requestLocationUpdates();
		}
		// Asks for the map only if none is held. onStop clears _map, so every restart gets a new
		// callback.
		setUpMapIfNeeded();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		getPreferences().get().unregisterOnSharedPreferenceChangeListener(this);
		// Subclasses must set their listener again after a restart.
		_onMyLocationChange = null;
		if (_locationClient != null) {
			_locationClient.removeLocationUpdates(_locationCallback);
		}
		if (_map != null) {
			// Clears the camera listeners before dropping the reference, so the old map stops
			// calling into this fragment.
			_map.setOnCameraMoveStartedListener(null);
			_map.setOnCameraIdleListener(null);
			_map = null;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		FragmentManager childFragmentManager = getChildFragmentManager();
		// After recreation, the existing child map is reused. Otherwise a new one is created and
		// added.
		_mapFragment = (SupportMapFragment)childFragmentManager
				.findFragmentById(R.id.fragment);
		
		if (_mapFragment == null) {
			_mapFragment = SupportMapFragment.newInstance();
			childFragmentManager.beginTransaction().replace(R.id.fragment, _mapFragment).commit();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// The request code passed by requestLocationUpdates.
			case ControllerActivity.APP_PERMISSIONS: {
				
				// Either coarse or fine location is enough.
				if (_locationClient != null &&
						(ContextCompat.checkSelfPermission(getControllerActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
								ContextCompat.checkSelfPermission(getControllerActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
					requestLocationUpdates();
					// If the map is already ready, the my-location layer is switched on here.
					// Otherwise setUpMap does it when the map arrives.
					if (_map != null) {
						_map.setMyLocationEnabled(true);
					}
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}
	
	@Override
	public void onMapReady(GoogleMap gMap) {
		_map = gMap;
		setUpMap(gMap);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		// Only the map-type key is handled; other preferences are ignored.
		if (key.equals("mapTypePref")) {
			if (_map != null) {
				_map.setMapType(getMapType());
			}
		}
		
	}
	
	@Override
	public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
		// The map calls this when its my-location layer starts using this source. The stored
		// listener receives each new fix.
		_onLocationChangedListener = onLocationChangedListener;
	}
	
	@Override
	public void deactivate() {
		_onLocationChangedListener = null;
	}
	
	private LocationCallback _locationCallback = new LocationCallback() {
		@Override
		public void onLocationResult(LocationResult locationResult) {
			super.onLocationResult(locationResult);
			
			// The fix is always cached. It is forwarded only while the map's listener is active,
			// and the subclass listener is called only inside that branch.
			if (locationResult.getLastLocation() != null) {
				_location = locationResult.getLastLocation();
				if (_onLocationChangedListener != null) {
					_onLocationChangedListener.onLocationChanged(_location);
					if (_onMyLocationChange != null) {
						_onMyLocationChange.onLocationChanged(_location);
					}
				}
			}
		}
	};
	
	private void setUpMapIfNeeded() {
		if (_map == null && (_mapFragment != null)) {
			_mapFragment.getMapAsync(this);
		}
	}
	
	void setMyLocationEnabled(boolean myLocationEnabled) {
		_isMyLocationEnabled = myLocationEnabled;
	}
	
	/**
	 * Latest fix, or null before the first update.
	 */
	Location getLocation() {
		return _location;
	}
	
	/**
	 * Needs _map to be non-null. The camera fits the bounds built so far.
	 */
	void zoomBounds(LatLngBounds.Builder boundsBuilder) {
		View mapView = _mapFragment.getView();
		if (mapView != null) {
			int mapWidth = mapView.getWidth();
			int mapHeight = mapView.getHeight();
			// For example, a map 1080 px wide gets 129 px of padding.
			int padding = (int)(mapWidth * 0.12); // offset from edges of the map, 12% of map width
			_map.animateCamera(CameraUpdateFactory
					.newLatLngBounds(boundsBuilder.build(), mapWidth, mapHeight, padding));
		} else {
			_map.animateCamera(CameraUpdateFactory
					.newLatLngBounds(boundsBuilder.build(), 0));
		}
	}
	
	private void requestLocationUpdates() {
		
		// Requests both permissions only when neither coarse nor fine location is held.
		if ((ContextCompat.checkSelfPermission(getControllerActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(getControllerActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
			ActivityCompat.requestPermissions(getControllerActivity(), new String[]{
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION
			}, ControllerActivity.APP_PERMISSIONS);
		} else {
			// Removing the callback first keeps it registered once, even though onStart and the
			// permission result can both call this.
			_locationClient.removeLocationUpdates(_locationCallback);
			_locationClient.requestLocationUpdates(REQUEST, _locationCallback, Looper.getMainLooper());
		}
	}
	
	void setMyLocationChange(LocationListener onMyLocationChange) {
		_onMyLocationChange = onMyLocationChange;
	}
	
	private int getMapType() {
		// The preference string is upper-cased, looked up in MAP_TYPE, and its ordinal is passed
		// as the GoogleMap map type. So the enum order must match those integers. For example,
		// "normal" becomes NORMAL. A name not in the enum makes valueOf throw
		// IllegalArgumentException.
		return EnumConstants.MAP_TYPE.valueOf(getPreferences().getEditorValue("mapTypePref", "NORMAL").toUpperCase()).ordinal();
	}
	
	private void setUpMap(GoogleMap gMap) {
		
		gMap.setMapType(getMapType());
		// Makes this fragment the map's location source, so the my-location layer gets its fixes
		// through activate.
		gMap.setLocationSource(this);
		
		gMap.setBuildingsEnabled(true);
		gMap.getUiSettings().setMyLocationButtonEnabled(true);
		gMap.getUiSettings().setCompassEnabled(false);
		gMap.getUiSettings().setMapToolbarEnabled(false);
		if (_locationClient != null) {
			if (ContextCompat.checkSelfPermission(getControllerActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
					ContextCompat.checkSelfPermission(getControllerActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				gMap.setMyLocationEnabled(true);
			}
		}
		
		// Centres the camera on the country coordinates and zoom taken from resources, only on the
		// first map of this instance.
		if (_firstTime) {
			gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(
							Functions.getInstance().getResourceFloat(getControllerActivity(), R.dimen.country_lat),
							Functions.getInstance().getResourceFloat(getControllerActivity(), R.dimen.country_lng)
					), getResources().getInteger(R.integer.zoom_level_country)));
			
			_firstTime = false;
		}
	}
}
