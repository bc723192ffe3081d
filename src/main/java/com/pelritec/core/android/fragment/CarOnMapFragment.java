/*
 * Shows cars and the user's own position on a Google map, groups car markers into clusters, and
 * opens a popup of actions for a tapped car. onCreateView prepares the popup and a shared icon
 * template. onStart and onServiceConnected register data-server answer listeners and request
 * real-time data. onMapReady builds the cluster manager and then adds markers. Each real-time
 * answer, car selection or filter change goes through addCar, which keeps _markerCars (car id to
 * cluster item) and _clusterManager in step. onStop unregisters everything and clears markers, so
 * the next start rebuilds them.
 */
package com.pelritec.core.android.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelritec.core.Answers;
import com.pelritec.core.R;
import com.pelritec.core.android.controller.DialogFragmentController;
import com.pelritec.core.android.controller.preferences.PrivatePreferencesController;
import com.pelritec.core.android.helper.MarkerInfoHelper;
import com.pelritec.core.android.helper.SelectCarHelper;
import com.pelritec.core.android.holder.LocationHolder;
import com.pelritec.core.android.holder.RealTimeDataHolder;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.android.holder.markerinfo.CarMarkerInfoHolder;
import com.pelritec.core.android.holder.markerinfo.MarkerInfoHolder;
import com.pelritec.core.android.interfaces.OnCarSelected;
import com.pelritec.core.android.observer.OnAddressAnswer;
import com.pelritec.core.constants.Constants;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.network.protocol.requests.CarDataUpdateRequest;
import com.pelritec.core.network.protocol.requests.carlist.CarListRequest;
import com.pelritec.core.tools.AddressResolver;
import com.pelritec.core.tools.Functions;
import com.prilevel.androidtools.helper.ConnectivityHelper;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.interfaces.FRAGMENT;
import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.ui.IconGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements the camera listeners so a camera move can close the popup and the idle zoom can be
 * recorded for the clustering decision.
 */
public class CarOnMapFragment extends MapFragment implements GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener {
    private SelectCarHelper _selectCarHelper;
    private PopupWindow _popupWindow;
    /**
     * One listener instance serves all four popup buttons; showPopupWindow gives it the car to act
     * on before each showing.
     */
    private PopupWindowBtnClick _popupWindowBtnClick = new PopupWindowBtnClick();
    /**
     * Invisible view that showPopupWindow moves to the marker's screen point, so the popup drops
     * down beneath the tapped marker.
     */
    private View _popupAnchor;
    /**
     * Renders the single inflated marker_car layout; _markerIcon and _markerName live inside that
     * layout and are reused for every car, so they are only changed inside getBitmapFromView under
     * _lock.
     */
    private IconGenerator _iconGenerator;
    private ImageView _markerIcon;
    private TextView _markerName;
    private final Object _lock = new Object[0];

    private Marker _markerMe;
    private BitmapDescriptor _iconMe;

    /**
     * Keyed by car.getId(). The same holder objects are the items inside _clusterManager, so
     * dropping an entry here must be paired with removeItem there, as removeCar and clearCars do.
     */
    private Map<Integer, CarMarkerInfoHolder> _markerCars = new HashMap<>();
    private ClusterManager<CarMarkerInfoHolder> _clusterManager;
    private MarkerClusterRenderer _clusterRenderer;
    /**
     * Updated in onCameraIdle and read by MarkerClusterRenderer.shouldRenderAsCluster; it stays 1
     * until the first idle event.
     */
    private float _currentZoom = 1f;

    /**
     * Replaced by the driving_speed_min resource in onCreateView; a car whose speed is at or above
     * this value gets an activated icon.
     */
    private int _drivingSpeedMin = 4;
    protected boolean _isSingleCarMode = true;
    /**
     * Lets only the first location fix in single-car mode move the camera; later fixes just move
     * the user marker.
     */
    private boolean _isFirstTime = true;

    private AddressResolver _addressResolver = new AddressResolver();

    private LocationListener _locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Each fix replaces the user marker at the new position.
            CarOnMapFragment.this.addMe();

            if (CarOnMapFragment.this._isFirstTime && CarOnMapFragment.this._isSingleCarMode) {
                CarOnMapFragment.this._isFirstTime = false;
                CarOnMapFragment.this.zoom();
            }
        }
    };


    @Override
    public FRAGMENT get() {
        return EnumConstants.FRAGMENT.CAR_ON_MAP;
    }

    @Override
    public Bundle getContentEvent() {
        Bundle bundle = super.getContentEvent();

        // Stores the mode under the same key that the history button passes to the trip fragment.
        bundle.putBoolean("single_car_mode", this._isSingleCarMode);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        this._main = inflater.inflate(R.layout.fragment_car_on_map, container, false);
        this._main = super.onCreateView(inflater, container, savedInstanceState);
        this._selectCarHelper = new SelectCarHelper(getControllerActivity());

        // The resource overrides the field's default of 4.
        this._drivingSpeedMin = getResources().getInteger(R.integer.driving_speed_min);

        getControllerActivity().invalidateOptionsMenu();
        // Turns off the drawer indicator.
        getControllerActivity().getMenuToggle().setDrawerIndicatorEnabled(false);
        this.setTitle(R.string.title_map);

        setUpPopupWindow();
        setUpIconGenerator();
        return this._main;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //filter
        if(!this._isSingleCarMode) {
            // In multi-car mode the menu is replaced by the filter menu; the icon switches to its
            // selected form when the preferences say not all cars are selected.
            menu.clear();

            inflater.inflate(R.menu.fragment_car_on_map_options, menu);
            if(!new PrivatePreferencesController(getContext()).isSelectAll())
                menu.findItem(R.id.menuItemCarsFilter).setIcon(R.drawable.ic_filter_selected);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // The address resolver runs only between onStart and onStop, matching the marker click
        // lookups.
        this._addressResolver.start();

        // The helper is hidden in multi-car mode and shown again in onStop.
        if(!this._isSingleCarMode)
            this._selectCarHelper.hide();

        // Removed again in onStop after super.onStop.
        getControllerActivity().addOnCarSelected(this._onCarSelected);
        // Also run from onServiceConnected, because the TCP client checked inside may not exist
        // yet at onStart.
        setUpFragment();
    }

    @Override
    public void onStop() {
        this._addressResolver.stop();

        if(!this._isSingleCarMode)
            this._selectCarHelper.show();

        // This uses the same condition as setUpFragment, so the listeners are removed only when
        // they were registered. The real-time and car data update answers both go to the
        // real-time handler, and the car list answer goes to the car-list handler.
        if(getTcpClient() != null || getPreferences().isDemo()){
            getDataServer().getInterfaces().removeOnAnswered(Constants.REAL_TIME_REQUEST_ID, this._onRealTimeData);
            getDataServer().getInterfaces().removeOnAnswered(CarDataUpdateRequest.REQUEST_ID, this._onRealTimeData);
            getDataServer().getInterfaces().removeOnAnswered(CarListRequest.REQUEST_ID, this._onCarListAnswered);
        }
        // Repeats the real-time request with realTime false, so getConfig builds the non-real-time
        // configuration.
        if(getTcpClient() != null)
            setActiveCarRealTimeData(false);
        // Clearing the cluster items, the map, _markerCars and the user marker reference together
        // means the next addCar builds new holders instead of finding ones whose markers are gone.
        if(this._clusterManager != null)
            this._clusterManager.clearItems();
        if(this._map != null)
            this._map.clear();

        super.onStop();
        getControllerActivity().removeOnCarSelected(this._onCarSelected);

        this._markerCars.clear();
        // map.clear already removed the marker from the map; this drops the stale reference.
        this.removeMe();
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();

        this.setUpFragment();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);

        // setUpMap must come first, because addCars, addMe and the zoom rely on the cluster
        // manager, the renderer and _iconMe that it creates.
        this.setUpMap(map);
        this.addCars(getCarDataController().getCars().getSelected());
        this.addMe();
        this.zoom();
    }


    @Override
    public void onCameraMoveStarted(int reason) {
        // The popup was placed at a fixed screen point, so it no longer matches its marker once
        // the camera moves.
        this._popupWindow.dismiss();
    }

    @Override
    public void onCameraIdle() {
        // The zoom is stored before the cluster manager reclusters, so shouldRenderAsCluster sees
        // the new value.
        this._currentZoom = this._map.getCameraPosition().zoom;
        this._clusterManager.onCameraIdle();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuItemCarsFilter) {
            Answers.logClickAction(requireContext(), "CarFilter");

            // The positive button of this dialog is handled by FilterDialogBtnClick, which
            // rebuilds the car markers.
            DialogFragmentController.make(new DialogParamsHolder()
                    .setMode(EnumConstants.DIALOG_MODE.CAR_FILTER)
                    .setTitle(getString(R.string.menu_cars_filter))
                    .setOnClickListener(new FilterDialogBtnClick()), getChildFragmentManager()).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void setUpFragment(){
        // Listeners are registered when a TCP client exists or in demo mode, but real-time data is
        // only requested with a client.
        if(getTcpClient() != null || getPreferences().isDemo()){
            getDataServer().getInterfaces().addOnAnswered(Constants.REAL_TIME_REQUEST_ID, this._onRealTimeData);
            getDataServer().getInterfaces().addOnAnswered(CarDataUpdateRequest.REQUEST_ID, this._onRealTimeData);
            getDataServer().getInterfaces().addOnAnswered(CarListRequest.REQUEST_ID, this._onCarListAnswered);
        }

        if(getTcpClient() != null)
            this.setActiveCarRealTimeData(true);
    }

    private void setUpPopupWindow(){
        this._popupAnchor = this._main.findViewById(R.id.view1);

        LayoutInflater layoutInflater = getControllerActivity().getLayoutInflater();
        // Inflated without a parent because the PopupWindow supplies its own window.
        View viewPopup = layoutInflater.inflate(R.layout.popup_car_on_map, null);

        viewPopup.findViewById(R.id.btnShareLocation).setOnClickListener(this._popupWindowBtnClick);
        viewPopup.findViewById(R.id.btnGoToCar).setOnClickListener(this._popupWindowBtnClick);
        viewPopup.findViewById(R.id.btnShowHistory).setOnClickListener(this._popupWindowBtnClick);
        viewPopup.findViewById(R.id.btnShowOnMap).setOnClickListener(this._popupWindowBtnClick);

        this._popupWindow = new PopupWindow(viewPopup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches, focus and a background drawable together let a tap outside the popup
        // dismiss it; the drawable is transparent so only the layout's own background shows.
        this._popupWindow.setOutsideTouchable(true);
        this._popupWindow.setFocusable(true);
        this._popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void setUpMap(GoogleMap map){
        this._iconMe = BitmapDescriptorFactory.fromResource(R.drawable.marker_my_location);
        // The listener drives addMe and the one-time zoom on each location fix.
        super.setMyLocationChange(this._locationListener);

        Context context = requireContext();
        Resources resources = getResources();

        // The renderer is set before any item is added so every car is drawn through
        // MarkerClusterRenderer.
        this._clusterManager = new ClusterManager<>(context, map);
        this._clusterRenderer = new MarkerClusterRenderer(context, map, _clusterManager);
        this._clusterManager.setRenderer(this._clusterRenderer);

        this._clusterManager.getAlgorithm().setMaxDistanceBetweenClusteredItems(resources.getInteger(R.integer.cluster_max_items_distance));
        this._clusterRenderer.setMinClusterSize(resources.getInteger(R.integer.cluster_min_size));

        // Click handlers go on the cluster manager's marker collection because the map forwards
        // its marker and info-window clicks to the cluster manager, which dispatches them to this
        // collection.
        MarkerManager.Collection markerCollection = this._clusterManager.getMarkerCollection();
        markerCollection.setOnMarkerClickListener(this._onMarkerClickListener);
        markerCollection.setInfoWindowAdapter(MarkerInfoHelper.getInfoWindowAdapter());
        markerCollection.setOnInfoWindowClickListener(this._onInfoWindowClickListener);

        map.setOnCameraMoveStartedListener(this);
        map.setOnCameraIdleListener(this);

        map.setOnMarkerClickListener(this._clusterManager);
        map.setOnInfoWindowClickListener(this._clusterManager);

        // Caps zoom at the zoom_level_max resource.
        map.setMaxZoomPreference(getResources().getInteger(R.integer.zoom_level_max));
    }

    private void setUpIconGenerator(){
        View view = getLayoutInflater().inflate(R.layout.marker_car, null);

        this._markerName = view.findViewById(R.id.textName);
        this._markerIcon = view.findViewById(R.id.imgIcon);

        this._iconGenerator = new IconGenerator(requireContext());
        // A null background leaves only the marker_car layout in the generated bitmap.
        this._iconGenerator.setBackground(null);
        this._iconGenerator.setContentView(view);
    }



    /**
     * The third flag is true when real-time is requested or the car has unlock alerts enabled:
     * realTime true gives true, realTime false with alerts on gives true, and both off gives
     * false.
     */
    private int getConfig(CarDataHolder car, boolean realTime){
        return Functions.getInstance().getConfigByte(realTime, false, realTime || car.isEnableUnlockAlert(), false, true, false);
    }

    /**
     * Single-car mode requests only the active car; otherwise every car the controller holds is
     * requested, not only the selected ones.
     */
    private void setActiveCarRealTimeData(boolean realTime) {
        if (this._isSingleCarMode) {
            CarDataHolder car = getActiveCar();
            getDataServer().getRealTimeData(car.getId(), getConfig(car, realTime));
        }else{
            for (CarDataHolder car : getCarDataController().getCars().values()) {
                getDataServer().getRealTimeData(car.getId(), getConfig(car, realTime));
            }
        }
    }

    private int getMarkerByState(boolean ignition){
        int id;
        if(ignition)
            id = R.drawable.marker_car_selector;
        else
            id = R.drawable.marker_car_parking_selector;

        return id;
    }

    /**
     * Sets state flags on the shared icon view that the selector drawable reacts to. Selected
     * marks the active car, activated means speed at or above _drivingSpeedMin (speed 4 with
     * minimum 4 is activated), enabled is cleared when isExpired is true for one day (86,400,000
     * ms), and rotation follows the car's direction or 0 without a position.
     */
    private BitmapDescriptor getBitmapFromView(String title, CarDataHolder car, boolean enabled){
        synchronized (this._lock) {
            this._markerName.setText(title);
            this._markerIcon.setImageResource(this.getMarkerByState(car.isIgnition()));
            this._markerIcon.setSelected(enabled);
            this._markerIcon.setActivated(car.getSpeed() >= this._drivingSpeedMin);
            this._markerIcon.setEnabled(!car.getUpdateTime().isExpired(TimeUnit.DAYS.toMillis(1)));
            this._markerIcon.setRotation(car.getPosition() != null ? car.getPosition().getDirection() : 0);

            return BitmapDescriptorFactory.fromBitmap(this._iconGenerator.makeIcon());
        }
    }

    private void addMe() {
        Location location = getLocation();
        // Removing first keeps at most one user marker; when there is no location or map the old
        // marker is still removed.
        this.removeMe();

        if (isActive() && this._map != null && location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

            MarkerInfoHolder markerInfo = new MarkerInfoHolder(getContext(), new MarkerOptions().position(latLng).icon(this._iconMe));

            markerInfo.setTitle(getString(R.string.label_user_location));
            this._markerMe = this._map.addMarker(markerInfo.getMarkerOptions());
            // The tag lets the marker click listener look up and store the address for this
            // marker.
            this._markerMe.setTag(markerInfo);
        }
    }

    /**
     * Takes the car's holder out of _markerCars and puts it back at the end, creating and adding a
     * new cluster item only for a car not yet shown. An already rendered marker is moved and
     * re-iconed directly. If its info window was open, the camera follows the car at the current
     * zoom and the window is hidden and shown again to redraw it.
     */
    private void addCar(Context context, CarDataHolder car, boolean enabled) {
        if (isActive() && this._map != null && car != null && car.getPosition() != null) {
            CarMarkerInfoHolder markerInfo = this._markerCars.remove(car.getId());
            Marker marker = this._clusterRenderer.getMarker(markerInfo);
            // Read before the marker is changed, since the re-show below depends on the state the
            // user saw.
            boolean isInfoWindowShown = marker != null && marker.isInfoWindowShown();
            LatLng latLng = car.getPosition().getLatLng();

            if(markerInfo == null) {
                markerInfo = new CarMarkerInfoHolder(context, car);
                this._clusterManager.addItem(markerInfo);
            }

            if (marker != null) {
                marker.setPosition(latLng);
                marker.setIcon(this.getBitmapFromView(car.getName(), car, enabled));
            }

            if(isInfoWindowShown) {
                this._map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, this._map.getCameraPosition().zoom));
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }

            this._markerCars.put(car.getId(), markerInfo);
            this._clusterManager.cluster();
        }
    }

    private void addCars(final List<CarDataHolder> cars){
        // Posted after the animation_default delay; requireContext inside run throws
        // IllegalStateException if the fragment has been detached by then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Context context = requireContext();
                // In single-car mode the passed list is ignored and only the active car is drawn
                // as enabled.
                if(CarOnMapFragment.this._isSingleCarMode)
                    addCar(context, getActiveCar(), true);
                else{
                    for (CarDataHolder car : cars)
                        addCar(context, car, false);
                }

                CarOnMapFragment.this._clusterManager.cluster();
            }
        }, getResources().getInteger(R.integer.animation_default));
    }

    private void removeMe() {
        if (this._markerMe != null) {
            this._markerMe.remove();
            this._markerMe = null;
        }
    }

    private void removeCar(CarMarkerInfoHolder marker){
        if(marker != null)
            this._clusterManager.removeItem(marker);
    }
    private void removeCar(CarDataHolder carRemoved) {
        // The null check in the overload covers a car that had no marker entry.
        this.removeCar(this._markerCars.remove(carRemoved.getId()));
    }

    private void clearCars(){
        // Removes every tracked item from the cluster manager and reclusters before the id map is
        // emptied.
        this._clusterManager.removeItems(this._markerCars.values());
        this._clusterManager.cluster();
        this._markerCars.clear();
    }


    /**
     * Single-car mode frames the user and the active car; otherwise the selected cars are framed,
     * and nothing happens before the map is ready.
     */
    private void zoom() {
        List<CarDataHolder> selectedCars = getCarDataController().getCars().getSelected();

        if(this._map != null) {
            if (this._isSingleCarMode)
                this.zoomCurrentCar();
            else if(selectedCars != null)
                this.zoomCars(selectedCars);
        }
    }
    /**
     * With a user location the bounds hold the user and the active car. Without one and with
     * location services off, the active car's marker is opened instead. With services on but no
     * fix yet, the camera waits for the location listener's first fix.
     */
    private void zoomCurrentCar(){
        if(this._map != null) {
            Location location = getLocation();

            if (location != null){
                this.zoomBounds(this.getMapBounds(location));
            } else if (!ConnectivityHelper.isLocationEnabled(getControllerActivity()))
                this.showActiveCarMarker();
        }
    }
    /**
     * Cars without a position are skipped; if none has one, zoom stays false and the camera is
     * left as it is.
     */
    private void zoomCars(List<CarDataHolder> cars){
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        boolean zoom = false;

        for (CarDataHolder car : cars) {
            if(car.getPosition() != null) {
                zoom = true;
                bounds.include(new LatLng(car.getPosition().getLat(), car.getPosition().getLng()));
            }
        }

        if(zoom)
            this.zoomBounds(bounds);
    }


    private boolean isMe(Marker marker){
        // Markers are matched by id, and the result is false while no user marker exists.
        return this._markerMe != null && marker.getId().equals(this._markerMe.getId());
    }


    private void showPopupWindow(CarMarkerInfoHolder markerInfo) {
        // Converts the marker's map position to screen pixels for the anchor; dismissing first
        // lets a second tap reopen the popup at the new place.
        Point point = this._map.getProjection().toScreenLocation(markerInfo.getPosition());

        this._popupAnchor.setX(point.x);
        this._popupAnchor.setY(point.y);

        this._popupWindowBtnClick.setMarkerInfo(markerInfo);
        this._popupWindow.dismiss();
        this._popupWindow.showAsDropDown(this._popupAnchor);
    }

    private LatLngBounds.Builder getMapBounds(Location location) {
        LocationHolder carLocation = this.getActiveCar().getPosition();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();

        bounds.include(new LatLng(location.getLatitude(), location.getLongitude()));
        // Without a car position the bounds hold only the user's point.
        if (carLocation != null)
            bounds.include(new LatLng(carLocation.getLat(), carLocation.getLng()));

        return bounds;
    }

    /**
     * Imitates a marker click to start the address lookup, opens the info window, then after 500
     * ms animates to the zoom_level_default resource. Nothing happens if the active car has no
     * rendered marker, for example while it sits inside a cluster.
     */
    private void showActiveCarMarker() {
        CarMarkerInfoHolder markerInfo = this._markerCars.get(this.getActiveCar().getId());
        Marker marker = markerInfo != null ? this._clusterRenderer.getMarker(markerInfo) : null;

        if (marker != null) {
            this._onMarkerClickListener.onMarkerClick(marker);
            marker.showInfoWindow();

            final Marker markerPoint = marker;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                private final Object _lock = new Object[0];

                @Override
                public void run() {
                    synchronized (this._lock) {
                        if(CarOnMapFragment.this._map != null)
                            CarOnMapFragment.this._map.animateCamera(CameraUpdateFactory.newLatLngZoom(markerPoint.getPosition(), getResources().getInteger(R.integer.zoom_level_default)));
                    }
                }
            }, 500);
        }
    }



    private SocketClientInterfaces.OnSocketClientAnswered<?> _onCarListAnswered = new SocketClientInterfaces.OnSocketClientAnswered() {
        @Override
        public void showResults(SocketClientInterfaces.Answer answer) {}

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer answer) {
            // A car list answer with error code 0 triggers a fresh real-time request for the cars.
            if (answer.getErrorCode() == 0) {
                setActiveCarRealTimeData(true);
            }
        }
    };

    private SocketClientInterfaces.OnSocketClientAnswered<?> _onRealTimeData = new SocketClientInterfaces.OnSocketClientAnswered<RealTimeDataHolder>() {
        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<RealTimeDataHolder> answer) {}

        // Looks the car up by the answer's car id. Single-car mode updates only the active car;
        // otherwise only selected cars are updated, drawn as enabled when they are the active car.
        @Override
        public void showResults(SocketClientInterfaces.Answer<RealTimeDataHolder> answer) {
            if (answer.getResult() != null) {
                Context context = requireContext();
                CarDataHolder car = getCarDataController().getCar(answer.getResult().getCarId());

                if(CarOnMapFragment.this._isSingleCarMode){
                    if(car.getId() == getActiveCar().getId())
                        addCar(context, car, true);
                }else if(car.isSelected())
                    addCar(context, car, car.getId() == getActiveCar().getId());
            }
        }
    };


    private GoogleMap.OnMarkerClickListener _onMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            Object tag = marker.getTag();

            // The reverse lookup runs only when the tag has no address yet. Returning false lets
            // the map's default click behaviour run.
            if (!(tag instanceof OnAddressAnswer.AddressSetterGetter) || ((OnAddressAnswer.AddressSetterGetter) tag).getAddress() == null)
                CarOnMapFragment.this._addressResolver.getAddress(AddressResolver.Request.builder()
                        .context(CarOnMapFragment.this.getContext())
                        .lat(marker.getPosition().latitude)
                        .lng(marker.getPosition().longitude)
                        .onAnswer(new OnAddressAnswer(CarOnMapFragment.this.getContext(), marker))
                        .build());

            return false;
        }
    };
    private OnCarSelected _onCarSelected = new OnCarSelected() {
        @Override
        public void onCarSelected(CarDataHolder car) {
            Context context = requireContext();

            if (CarOnMapFragment.this._isSingleCarMode) {
                CarOnMapFragment.this.clearCars();
                CarOnMapFragment.this.addCar(context, car, true);
                CarOnMapFragment.this.setActiveCarRealTimeData(true);
            } else {
                CarDataHolder carLastActive = getCarDataController().getActiveCarLast();

                CarOnMapFragment.this.addCar(context, car, true);
                if (carLastActive != null) {
                    if (carLastActive.isSelected()) {
                        CarOnMapFragment.this.addCar(context, carLastActive, false);
                    } else
                        CarOnMapFragment.this.removeCar(carLastActive);

                    getDataServer().getRealTimeData(carLastActive.getId(), CarOnMapFragment.this.getConfig(carLastActive, true));
                }
            }

            CarOnMapFragment.this.zoomCurrentCar();
        }
    };


    private GoogleMap.OnInfoWindowClickListener _onInfoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            // The info window is closed before the popup replaces it.
            marker.hideInfoWindow();

            // Taps on the user marker or any marker without a car holder do nothing further.
            if(!CarOnMapFragment.this.isMe(marker) && marker.getTag() instanceof CarMarkerInfoHolder)
                CarOnMapFragment.this.showPopupWindow((CarMarkerInfoHolder) marker.getTag());
        }
    };


    private class FilterDialogBtnClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button acts: markers are rebuilt from the new selection, the menu
            // is refreshed so the filter icon matches, and the camera reframes.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                CarOnMapFragment.this.clearCars();
                CarOnMapFragment.this.addCars(CarOnMapFragment.this.getCarDataController().getCars().getSelected());
                getControllerActivity().invalidateOptionsMenu();
                CarOnMapFragment.this.zoom();
            }
        }
    }

    private class PopupWindowBtnClick implements View.OnClickListener {
        /**
         * Set by showPopupWindow; while it is null a button click only dismisses the popup.
         */
        private CarMarkerInfoHolder _markerInfo;

        public void setMarkerInfo(CarMarkerInfoHolder markerInfo) {
            this._markerInfo = markerInfo;
        }

        @Override
        public void onClick(View view) {
            if (this._markerInfo != null) {
                LatLng position = this._markerInfo.getPosition();
                int id = view.getId();

                if (id == R.id.btnShareLocation) {
                    Intent intentShareLocation = new Intent(Intent.ACTION_SEND);

                    intentShareLocation.setType("text/plain");
                    intentShareLocation.putExtra(Intent.EXTRA_SUBJECT, "My car position");
                    // Locale.ENGLISH keeps a dot as the decimal mark on every device; %.4f rounds,
                    // so 48.123456 becomes 48.1235.
                    intentShareLocation.putExtra(Intent.EXTRA_TEXT, String.format(Locale.ENGLISH, "Latitude: %.4f\nLongitude: %.4f", position.latitude, position.longitude));

                    try{
                        startActivity(Intent.createChooser(intentShareLocation, "Share location"));
                    }catch (ActivityNotFoundException e){
                        Toast.makeText(getControllerActivity(), R.string.error_no_maps_app_found, Toast.LENGTH_LONG).show();
                    }
                } else if (id == R.id.btnGoToCar) {
                    // Built by concatenating the double values directly, so the text uses Java's
                    // default double formatting.
                    String uri = "google.navigation:q=" + position.latitude + "," + position.longitude;

                    try{
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                    }catch (ActivityNotFoundException e){
                        Toast.makeText(getControllerActivity(), R.string.error_no_maps_app_found, Toast.LENGTH_LONG).show();
                    }
                } else if (id == R.id.btnShowHistory) {
                    // History opens only for a positive car id, passing single-car mode, the date
                    // filter flag and the id to the trip fragment.
                    int carId = this._markerInfo.getCar().getCarId();

                    if(carId > 0){
                        Bundle bundle = new Bundle();

                        bundle.putBoolean("single_car_mode", true);
                        bundle.putBoolean("date_filter", true);
                        bundle.putInt("selected_car_id", carId);

                        CarOnMapFragment.this._fragmentController.changeFragment(getControllerActivity(), CarOnMapFragment.this._fragmentController.getFragment(getControllerActivity(), EnumConstants.FRAGMENT.TRIP_ON_MAP, bundle, true, false), EnumConstants.FRAGMENT.TRIP_ON_MAP, true, true);
                    }
                } else if (id == R.id.btnShowOnMap) {
                    try{
                        // The geo URI centres on 0,0 and puts the car's coordinates in the query.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + position.latitude + "," + position.longitude)));
                    }catch (ActivityNotFoundException e){
                        Toast.makeText(getControllerActivity(), R.string.error_no_maps_app_found, Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Every button click, handled or not, closes the popup.
            CarOnMapFragment.this._popupWindow.dismiss();
        }
    }


    /**
     * Draws car items with the shared icon template and keeps clustering off at high zoom levels.
     */
    public class MarkerClusterRenderer extends DefaultClusterRenderer<CarMarkerInfoHolder> {
        private final int _clusterZoom;

        public MarkerClusterRenderer(Context context, GoogleMap map, ClusterManager<CarMarkerInfoHolder> clusterManager) {
            super(context, map, clusterManager);

            this._clusterZoom = context.getResources().getInteger(R.integer.cluster_zoom);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<CarMarkerInfoHolder> cluster) {
            // Clusters form only when the library would cluster and the recorded zoom is below the
            // cluster_zoom resource; at or above that zoom every car is drawn on its own.
            return super.shouldRenderAsCluster(cluster) && CarOnMapFragment.this._currentZoom < this._clusterZoom;
        }

        @Override
        protected void onBeforeClusterItemRendered(CarMarkerInfoHolder markerInfo, MarkerOptions markerOptions) {
            super.onBeforeClusterItemRendered(markerInfo, markerOptions);

            int carId = CarOnMapFragment.this.getActiveCar().getCarId();
            // The anchor centres the icon horizontally and places the map point 65% down its
            // height; the icon is enabled when the holder's car id equals the active car's
            // getCarId value.
            markerOptions.anchor(0.5f, 0.65f).icon(CarOnMapFragment.this.getBitmapFromView(markerInfo.getTitle(), markerInfo.getCar(), markerInfo.getCar().getId() == carId));
        }

        @Override
        protected void onClusterItemRendered(CarMarkerInfoHolder clusterItem, Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);
            // The tag lets the info-window and marker click listeners get back to the car holder.
            marker.setTag(clusterItem);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<CarMarkerInfoHolder> cluster, MarkerOptions markerOptions) {
            super.onBeforeClusterRendered(cluster, markerOptions);
        }
    }
}
