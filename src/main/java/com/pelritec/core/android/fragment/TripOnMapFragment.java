/*
 * Shows one car's recorded trip for a time range as a route on a Google map with start, end and
 * event markers, plus an optional speed and fuel line chart tied to the map. A date-filter change,
 * a car selection or the map becoming ready schedules _getHistoryTask on a main-thread handler,
 * which asks the data server for trip points for _selectedCarId and the filter's range. The answer
 * comes back through _onTripPoints, is wrapped in a TripDataHelper kept in _tripData, and
 * drawHistory turns it into a polyline and markers that drawAll puts on the UI thread, rebuilding
 * the chart datasets at the same time. Picking a chart value drops a target marker on the map at
 * that point. Listeners and the address resolver are attached in onStart and detached in onStop.
 */
package com.pelritec.core.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pelritec.core.Answers;
import com.pelritec.core.R;
import com.pelritec.core.android.helper.DateTimeHelper;
import com.pelritec.core.android.helper.FilterHelper;
import com.pelritec.core.android.helper.MarkerInfoHelper;
import com.pelritec.core.android.helper.TripDataHelper;
import com.pelritec.core.android.holder.TripDataHolder;
import com.pelritec.core.android.holder.TripEventHolder;
import com.pelritec.core.android.holder.TripPointHolder;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.android.holder.markerinfo.EventMarkerInfoHolder;
import com.pelritec.core.android.holder.markerinfo.MarkerInfoHolder;
import com.pelritec.core.android.interfaces.OnCarSelected;
import com.pelritec.core.android.observer.OnAddressAnswer;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.network.protocol.requests.TripPointsRequest;
import com.pelritec.core.tools.AddressResolver;
import com.pelritec.core.tools.DateUtils;
import com.pelritec.core.tools.Functions;
import com.pelritec.core.ui.ChartMarkerView;
import com.prilevel.androidtools.controller.AnimationController;
import com.prilevel.androidtools.holder.DateTimeHolder;
import com.prilevel.androidtools.interfaces.FRAGMENT;
import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The loaded trip in _tripData is the one source for both the map drawing and the chart; chart
 * datasets are built lazily from it and dropped each time a new trip is drawn.
 */
public abstract class TripOnMapFragment extends MapFragment {
    //data
    private LineDataSet _speedDataSet;
    /**
     * Starts at -1, is set from the active car in onCreateView, may then come from the
     * "selected_car_id" argument, and is replaced on each car selection; getHistory sends it with
     * every request.
     */
    private int _selectedCarId = -1;
    /**
     * -1 means unset; these bounds are only read from the arguments in single-car mode without a
     * date filter, and setUpFilter then pushes them into the filter helper.
     */
    private long _selectedStartTime = -1;
    private long _selectedEndTime = -1;
    /**
     * Read from the arguments in onCreate and written back into the bundle built by
     * getContentEvent.
     */
    private boolean _isSingleCarMode = false;
    /**
     * When false, the date filter is disabled and the range is fixed by the trip start and end
     * arguments.
     */
    private boolean _isDateFilter = true;
    /**
     * Set as soon as a request is sent, not when the answer arrives; onMapReady redraws instead of
     * reloading only if this is true and _tripData is also non-null, and a new picked date range
     * clears it.
     */
    private boolean _isHistoryLoaded = false;
    private LineDataSet _fuelDataSet;
    /**
     * Protected so subclasses can preset them; setUpVisibility, loadChart and the menu handlers
     * all read these three flags.
     */
    protected boolean _isShowMap = true;
    protected boolean _isShowChartSpeed = false;
    protected boolean _isShowChartFuel = false;
    //helpers
    private DateTimeHelper _dateTimeHelper;
    private FilterHelper _filterHelper;
    /**
     * Started in onStart and stopped in onStop; marker clicks send address lookups through it.
     */
    private AddressResolver _addressResolver = new AddressResolver();
    /**
     * Carries the delayed _getHistoryTask; since startGetHistoryTask removes pending copies first,
     * bursts of triggers lead to one request.
     */
    private Handler _handler = new Handler(Looper.getMainLooper());
    //other views
    private View _layoutMap;
    private View _layoutChart;
    /**
     * Lives in the activity, not in this layout, and is only looked up in single-car mode; it
     * stays hidden while this fragment is started.
     */
    private View _layoutSelectCar;
    //Map data
    private BitmapDescriptor _iconParking;
    private BitmapDescriptor _iconFuel;
    private BitmapDescriptor _iconStart;
    private BitmapDescriptor _iconEnd;
    private BitmapDescriptor _iconAlarm;
    private BitmapDescriptor _iconOverspeed;
    private BitmapDescriptor _iconTarget;
    /**
     * The one marker pointing at the chart-selected point; replaced on every selection and set to
     * null whenever the map is cleared, since the old Marker is gone then.
     */
    private Marker _target;
    //======================================================================================
    //Chart data
    private TripDataHelper _tripData;
    //Chart view
    private LineChart _chart;

    @Override
    public FRAGMENT get() {
        return EnumConstants.FRAGMENT.TRIP_ON_MAP;
    }

    @Override
    public Bundle getContentEvent() {
        // Adds the single-car flag to whatever the parent bundle already holds.
        Bundle b = super.getContentEvent();
        b.putBoolean("single_car_mode", _isSingleCarMode);
        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The mode defaults to false when there are no arguments or the key is absent.
        if (getArguments() != null)
            _isSingleCarMode = getArguments().getBoolean("single_car_mode", false);
        setMyLocationEnabled(false);
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _main = inflater.inflate(R.layout.fragment_trip_on_map, container, false);
        // The view returned by the parent becomes _main; the lookups below search it and it is
        // what this method returns.
        _main = super.onCreateView(inflater, container, savedInstanceState);
        //
        _selectedCarId = getActiveCar().getId();
        _dateTimeHelper = new DateTimeHelper(getPreferences());
        //
        Bundle b = getArguments();
        // Arguments only count in single-car mode; for example with "date_filter" false and no
        // "trip_start_time", the start falls back to the beginning of the current day and the end
        // to its end.
        if ((b != null) && _isSingleCarMode) {
            _isDateFilter = b.getBoolean("date_filter", false);
            _selectedCarId = b.getInt("selected_car_id", getActiveCar().getId());
            if (!_isDateFilter) {
                DateTimeHolder dt = new DateTimeHolder();
                _selectedStartTime = b.getLong("trip_start_time", dt.getBeginOfDay().getTimestamp());
                _selectedEndTime = b.getLong("trip_end_time", dt.getEndOfDay().getTimestamp());
            }
        }
        //
        getControllerActivity().getMenuToggle().setDrawerIndicatorEnabled(false);
        getControllerActivity().invalidateOptionsMenu();
        setTitle(R.string.title_trip_on_map);
        if (_isSingleCarMode)
            _layoutSelectCar = getControllerActivity().findViewById(R.id.spinnerSelectCar);
        _layoutMap = _main.findViewById(R.id.layoutMap);
        _layoutChart = _main.findViewById(R.id.layoutChart);
        _chart = _main.findViewById(R.id.chart1);
        // The chart is configured once per view creation, before the filter is bound to the new
        // _main.
        setUpChart();
        setUpFilter();
        return _main;
    }

    @Override
    public void onStart() {
        super.onStart();
        // setUpFragment only registers the trip-points listener if a TCP client exists;
        // onServiceConnected repeats it once the service is available.
        _addressResolver.start();
        getControllerActivity().addOnCarSelected(_onCarSelected);
        setUpFragment();
        // In single-car mode the car is fixed, so the activity's car picker is hidden while this
        // screen is shown.
        if (_layoutSelectCar != null) AnimationController.hideInstant(_layoutSelectCar, R.anim.exit_top);
    }

    @Override
    public void onStop() {
        // Teardown mirrors onStart: the resolver stops, a pending history request is cancelled and
        // the answer listener is removed, so no new request or redraw is started from this
        // fragment after it stops.
        _addressResolver.stop();
        _handler.removeCallbacks(_getHistoryTask);
        if (getTcpClient() != null)
            getDataServer().getInterfaces().removeOnAnswered(TripPointsRequest.REQUEST_ID, _onTripPoints);
        // Clearing removes the route and all markers, while _tripData is kept for a later redraw.
        if (_map != null) {
            _map.clear();
            _target = null;
        }
        getControllerActivity().removeOnCarSelected(_onCarSelected);
        super.onStop();
        if (_filterHelper != null) _filterHelper.dismissMenu();
        // The car picker hidden in onStart is shown again.
        if (_layoutSelectCar != null) AnimationController.showInstant(_layoutSelectCar, R.anim.enter_top);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Event and report items are hidden here; the check marks mirror the current flags.
        menu.findItem(R.id.menuItemEvents).setVisible(false);
        menu.findItem(R.id.menuItemReports).setVisible(false);
        menu.findItem(R.id.menuItemVisibilitySettings).setVisible(true);
        menu.findItem(R.id.menuItemShowMap).setChecked(_isShowMap);
        menu.findItem(R.id.menuItemShowChartSpeed).setChecked(_isShowChartSpeed);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The map cannot be switched off while neither chart is shown: with both charts off, a tap
        // keeps _isShowMap true; with speed on, a tap flips it from the item's previous checked
        // state.
        if (i == R.id.menuItemShowMap) {
            Answers.logClickAction(requireContext(), "menuItemShowMap");
            // The old value is kept so layouts only animate when the flag really changed.
            boolean isNeedUpdate = _isShowMap;
            if (!_isShowChartSpeed && !_isShowChartFuel) {
                _isShowMap = true;
                item.setChecked(true);
            } else {
                _isShowMap = !item.isChecked();
                item.setChecked(_isShowMap);
            }
            if (isNeedUpdate != _isShowMap) setUpVisibility();
            return true;
        } else if (i == R.id.menuItemShowChartSpeed) {
            Answers.logClickAction(requireContext(), "menuItemShowChartSpeed");
            boolean isNeedUpdate = _isShowChartSpeed;
            // Same rule for the speed chart: it stays on when it is the only visible part.
            if (!_isShowMap && !_isShowChartFuel) {
                _isShowChartSpeed = true;
                item.setChecked(true);
            } else {
                _isShowChartSpeed = !item.isChecked();
                item.setChecked(_isShowChartSpeed);
            }
            // loadChart runs first so the datasets are attached or removed before the chart layout
            // animates in or out.
            if (isNeedUpdate != _isShowChartSpeed) {
                loadChart();
                setUpVisibility();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // Registers the trip-points listener now that the connection may exist.
        setUpFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK date-range-picker result with data counts; clearing the loaded flag makes a
        // later onMapReady fetch again rather than redraw the old trip.
        if ((data != null) && (requestCode == FilterHelper.DATE_RANGE_PICKER) && (resultCode == Activity.RESULT_OK)) {
            _isHistoryLoaded = false;
            _filterHelper.setNewDate(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        super.onMapReady(gMap);
        setUpMap(gMap);
        // With a trip already in memory it is redrawn at once; otherwise the request waits for the
        // default animation duration.
        if (_isHistoryLoaded && (_tripData != null)) drawHistory();
        else startGetHistoryTask(getResources().getInteger(R.integer.animation_default));
    }

    /**
     * Only horizontal scaling is allowed and viewport offsets are zero, so axis labels are drawn
     * inside the plot area.
     */
    private void setUpChart() {
        Context context = requireContext();
        _chart.getDescription().setEnabled(false);
        _chart.setTouchEnabled(true);
        _chart.setDragDecelerationFrictionCoef(0.9f);
        // The marker view pops up over a highlighted entry.
        _chart.setMarker(getMarkerView(context));
        _chart.setDragEnabled(true);
        _chart.setScaleXEnabled(true);
        _chart.setScaleYEnabled(false);
        _chart.setDrawGridBackground(false);
        // Highlight-per-drag makes onValueSelected fire while dragging, so the map target follows
        // the finger.
        _chart.setHighlightPerDragEnabled(true);
        _chart.setBackgroundColor(ContextCompat.getColor(context, R.color.chart_background));
        _chart.setViewPortOffsets(0f, 0f, 0f, 0f);
        _chart.setNoDataText(getString(R.string.label_no_chart_data));
        _chart.setNoDataTextColor(ContextCompat.getColor(context, R.color.chart_text));
        // Auto min/max makes the Y range follow the entries visible after an X zoom.
        _chart.setAutoScaleMinMaxEnabled(true);
        _chart.setOnChartValueSelectedListener(new OnChartValueSelected());
        formatLegend(context);
        formatXAxis(context);
        formatYAxis(context);
    }

    private IMarker getMarkerView(Context context) {
        ChartMarkerView marker = new ChartMarkerView(context, R.layout.chart_marker_view);
        marker.setChartView(_chart);
        return marker;
    }

    private void formatLegend(final Context context) {
        Legend l = _chart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormSize(10f);
        l.setTextColor(ContextCompat.getColor(context, R.color.chart_label_text));
    }

    private void formatXAxis(Context context) {
        XAxis xAxis = _chart.getXAxis();
        // Four centred labels sit inside the top edge; their text comes from the
        // AxisValueFormatter installed in setChartData.
        xAxis.setPosition(XAxis.XAxisPosition.TOP_INSIDE);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setTextColor(ContextCompat.getColor(context, R.color.chart_text));
        xAxis.setGridColor(ContextCompat.getColor(context, R.color.chart_grid));
        xAxis.setCenterAxisLabels(true);
        xAxis.setLabelCount(4);
        xAxis.setGridLineWidth(0.75f);
    }

    private void formatYAxis(Context context) {
        formatYAxisLeft(context);
        formatYAxisRight(context);
    }

    private void formatYAxisLeft(Context context) {
        YAxis leftAxis = _chart.getAxisLeft();
        // The left axis hosts the speed dataset and the speed-limit line; the right axis hosts
        // fuel and draws no grid of its own.
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setYOffset(-5f);
        leftAxis.setGridLineWidth(0.75f);
        leftAxis.setTextColor(ContextCompat.getColor(context, R.color.chart_text));
        leftAxis.setGridColor(ContextCompat.getColor(context, R.color.chart_grid));
        leftAxis.setDrawLimitLinesBehindData(true);
        leftAxis.addLimitLine(getLimitLine(context));
    }

    private void formatYAxisRight(Context context) {
        YAxis rightAxis = _chart.getAxisRight();
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        rightAxis.setDrawGridLines(false);
        rightAxis.setGranularityEnabled(true);
        rightAxis.setYOffset(-5f);
        rightAxis.setTextColor(ContextCompat.getColor(context, R.color.chart_text));
    }

    private LimitLine getLimitLine(Context context) {
        // The limit comes from preferences when the chart is set up, so a later preference change
        // shows only after the view is rebuilt.
        LimitLine ll = new LimitLine(getPreferences().getSpeedLimit());
        ll.setLineWidth(1.5f);
        ll.setLineColor(ContextCompat.getColor(context, R.color.chart_limit_line));
        // Dashes are 40 units long with 20-unit gaps, starting at phase 0.
        ll.enableDashedLine(40f, 20f, 0f);
        return ll;
    }

    /**
     * Adding is guarded by contains, so repeated loadChart calls never add a dataset twice.
     */
    private void setLineData(final LineData data, final boolean isShow, final LineDataSet dataSet) {
        if (isShow) {
            if (!data.contains(dataSet)) data.addDataSet(dataSet);
        } else {
            data.removeDataSet(dataSet);
        }
    }

    /**
     * Builds one filled line dataset; the fill alpha 0x33 is 51 of 255, about 20% opacity over the
     * line colour.
     */
    private LineDataSet getLineDataSet(final Context context, List<Entry> list, String label, final YAxis.AxisDependency axisDependency, final int color) {
        LineDataSet lineDataSet = new LineDataSet(list, label);
        lineDataSet.setAxisDependency(axisDependency);
        lineDataSet.setLineWidth(1.5f);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setFillAlpha(0x33);
        lineDataSet.setColor(color);
        lineDataSet.setFillColor(color);
        lineDataSet.setHighLightColor(ContextCompat.getColor(context, R.color.chart_highlight));
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawFilled(true);
        return lineDataSet;
    }

    /**
     * Runs only when a chart is visible and the trip has points; both entry lists are filled, but
     * a dataset is built only for a visible chart that lacks one, and loadChart calls this again
     * when the other chart is switched on later.
     */
    private void setChartData() {
        if ((_isShowChartSpeed || _isShowChartFuel) && (_tripData != null) && (_tripData.getPoints().size() > 0)) {
            Context context = requireContext();
            List<Entry> speedList = new ArrayList<>();
            List<Entry> fuelList = new ArrayList<>();
            // A fresh formatter is installed each time; it maps X values back to trip points
            // through _tripData.
            _chart.getXAxis().setValueFormatter(new AxisValueFormatter());
            _tripData.addChartsValues(speedList, fuelList);
            if (_isShowChartSpeed && (_speedDataSet == null)) {
                _speedDataSet = getLineDataSet(context, speedList, getString(R.string.speed), YAxis.AxisDependency.LEFT, ContextCompat.getColor(context, R.color.chart_graph1));
            }
            if (_isShowChartFuel && (_fuelDataSet == null)) {
                _fuelDataSet = getLineDataSet(context, fuelList, getString(R.string.fuel), YAxis.AxisDependency.RIGHT, ContextCompat.getColor(context, R.color.chart_graph2));
            }
        }
    }

    /**
     * The LineData is created on first use, missing datasets are built, and then membership is
     * synced; for example speed on and fuel off leaves only the speed set attached. Cached
     * datasets stay in their fields, so hiding and showing a chart reuses them.
     */
    protected void loadChart() {
        if (_isShowChartSpeed || _isShowChartFuel) {
            LineData data = _chart.getLineData();
            if (data == null) {
                data = new LineData();
                _chart.setData(data);
            }
            if ((_isShowChartSpeed && (_speedDataSet == null)) || (_isShowChartFuel && (_fuelDataSet == null)))
                setChartData();
            setLineData(data, _isShowChartFuel, _fuelDataSet);
            setLineData(data, _isShowChartSpeed, _speedDataSet);
            // The chart must recompute its ranges after datasets change, then plays a 300 ms
            // vertical animation.
            _chart.notifyDataSetChanged();
            _chart.animateY(300);
        } else {
            // With no chart visible the data is detached, which shows the no-data text.
            _chart.setData(null);
        }
        // Any old highlight is cleared so the marker popup does not point at removed entries.
        _chart.highlightValues(null);
        _chart.invalidate();
    }

    /**
     * Dropping the cached datasets makes the next setChartData rebuild them from the current
     * _tripData.
     */
    private void clearChart() {
        _fuelDataSet = null;
        _speedDataSet = null;
        if (_chart.getData() != null) {
            _chart.getLineData().clearValues();
        }
    }

    private void setUpFragment() {
        if (getTcpClient() != null)
            getDataServer().getInterfaces().addOnAnswered(TripPointsRequest.REQUEST_ID, _onTripPoints);
    }

    private void setUpFilter() {
        // The helper survives view recreation but is re-bound to the new activity and _main every
        // time.
        if (_filterHelper == null) _filterHelper = new FilterHelper();
        _filterHelper.initDateFilter(getControllerActivity(), _main);
        _filterHelper.setEnabled(_isDateFilter);
        // A fixed trip range from the arguments is pushed into the disabled filter.
        if (_isSingleCarMode && !_isDateFilter)
            _filterHelper.setNewDate(
                    new DateTimeHolder(_selectedStartTime),
                    new DateTimeHolder(_selectedEndTime));
        // A range chosen in the filter clears the map and reloads at once through
        // CustomOnDateTimeSet.
        _filterHelper.setOnDateTimeSet(new CustomOnDateTimeSet());
    }

    private void setUpMap(GoogleMap gMap) {
        // Info windows come from the helper's adapter, and clicks go to the address lookup
        // listener.
        gMap.getUiSettings().setMyLocationButtonEnabled(false);
        gMap.setInfoWindowAdapter(MarkerInfoHelper.getInfoWindowAdapter());
        gMap.setOnMarkerClickListener(_onMarkerClickListener);
        _iconParking = BitmapDescriptorFactory.fromResource(R.drawable.marker_parking);
        _iconFuel = BitmapDescriptorFactory.fromResource(R.drawable.marker_fuel_fill);
        _iconAlarm = BitmapDescriptorFactory.fromResource(R.drawable.marker_alarm);
        _iconOverspeed = BitmapDescriptorFactory.fromResource(R.drawable.marker_overspeed);
        _iconStart = BitmapDescriptorFactory.fromResource(R.drawable.marker_trip_start);
        _iconEnd = BitmapDescriptorFactory.fromResource(R.drawable.marker_trip_end);
        _iconTarget = BitmapDescriptorFactory.fromResource(R.drawable.marker_target);
    }

    /**
     * The map scales in and out from the top while the chart slides from the bottom; the chart
     * shows while either chart flag is on.
     */
    protected void setUpVisibility() {
        setLayoutVisibility(_isShowMap, _layoutMap, R.anim.scale_top_down, R.anim.scale_top_up);
        setLayoutVisibility(_isShowChartFuel || _isShowChartSpeed, _layoutChart, R.anim.enter_bottom, R.anim.exit_bottom);
    }

    /**
     * Only animates on a real change: show unless already VISIBLE, hide unless already GONE.
     */
    private void setLayoutVisibility(final boolean isShow, final View layout, int enterAnimation, int exitAnimation) {
        if (isShow) {
            if (layout.getVisibility() != View.VISIBLE) {
                AnimationController.showInstant(layout, enterAnimation);
            }
        } else {
            if (layout.getVisibility() != View.GONE) {
                AnimationController.hide(layout, exitAnimation);
            }
        }
    }

    /**
     * Without a connected client a toast is shown and nothing is sent. The range must have a start
     * above 0 and an end strictly after it, so start 1000 and end 1000 returns silently. The
     * loaded flag is set and progress starts before the request; _onTripPoints stops the progress.
     */
    private void getHistory() {
        if ((getTcpClient() == null) || !getTcpClient().isConnected()) {
            Toast.makeText(requireContext(), R.string.error_connecting_to_server, Toast.LENGTH_SHORT).show();
            return;
        }
        if ((_filterHelper.getStartTime().getTimestamp() <= 0) || (_filterHelper.getEndTime().getTimestamp() <= _filterHelper.getStartTime().getTimestamp()))
            return;
        _isHistoryLoaded = true;
        getControllerActivity().startProgress();
        getDataServer().getTripPoints(
                _selectedCarId,
                DateUtils.encodeDate(_filterHelper.getStartTime().getTimestamp()),
                DateUtils.encodeDate(_filterHelper.getEndTime().getTimestamp()));
    }

    //=================================================================================
    private void startGetHistoryTask(int animationDelay) {
        // Pending requests are cancelled before posting, so only the last trigger fires; user
        // actions pass 0 and onMapReady passes the animation duration.
        _handler.removeCallbacks(_getHistoryTask);
        _handler.postDelayed(_getHistoryTask, animationDelay);
    }

    /**
     * The z-index orders overlapping markers: start and end use 999, over-speed 50, others 0, and
     * the chart target 1000 sits above all of them.
     */
    private MarkerOptions getMarker(final double lat, final double lng, final MARKER_TYPE type, float zIndex) {
        return new MarkerOptions()
                .position(new LatLng(lat, lng))
                .icon(getMarkerIcon(type))
                .zIndex(zIndex);
    }

    private MarkerOptions getMarker(final double lat, final double lng, final MARKER_TYPE type, boolean isStart) {
        // Start and end markers get z-index 999 so events at the same spot do not cover them.
        return getMarker(lat, lng, type, isStart ? 999 : 0);
    }

    private MarkerOptions getMarker(final double lat, final double lng, final MARKER_TYPE type) {
        return getMarker(lat, lng, type, false);
    }

    /**
     * Maps a marker kind to an icon built in setUpMap; any kind not listed yields null.
     */
    private BitmapDescriptor getMarkerIcon(MARKER_TYPE type) {
        switch (type) {
            case PARKING:
                return _iconParking;
            case FUEL:
                return _iconFuel;
            case ALARM:
                return _iconAlarm;
            case OVERSPEED:
                return _iconOverspeed;
            case START:
                return _iconStart;
            case END:
                return _iconEnd;
            default:
                return null;
        }
    }

    /**
     * Needs both a map and trip data. Every point joins the route in order; start and end markers
     * are added only with two or more points, so a one-point trip draws a one-point path and no
     * start or end marker.
     */
    private void drawHistory() {
        if ((_map == null) || (_tripData == null)) return;
        List<TripPointHolder> data = _tripData.getPoints();
        List<LatLng> list = new ArrayList<>();
        List<MarkerInfoHolder> markers = new ArrayList<>();
        //add path points
        for (TripPointHolder item : data) {
            list.add(new LatLng(item.getLat(), item.getLng()));
        }
        // The first and last points of the list are taken as start and end.
        if (data.size() > 1) {
            TripPointHolder tpStart = data.get(0);
            TripPointHolder tpEnd = data.get(data.size() - 1);
            markers.add(new EventMarkerInfoHolder(getContext(),
                    getMarker(
                            tpStart.getLat(),
                            tpStart.getLng(),
                            MARKER_TYPE.START,
                            true))
                    .setTitle(getString(R.string.start))
                    .setDate(_dateTimeHelper.getDateTimeString(tpStart.getTime())));
            markers.add(new EventMarkerInfoHolder(getContext(),
                    getMarker(
                            tpEnd.getLat(),
                            tpEnd.getLng(),
                            MARKER_TYPE.END,
                            true))
                    .setTitle(getString(R.string.end))
                    .setDate(_dateTimeHelper.getDateTimeString(tpEnd.getTime())));
        }
        // Event markers follow the start and end markers in the same list before everything is
        // drawn.
        addEventMarkers(markers, _tripData.getEvents());
        drawAll(markers, list);
    }

    /**
     * Event types outside these four cases add no marker; a null event list adds nothing.
     */
    private void addEventMarkers(final List<MarkerInfoHolder> markers, final List<TripEventHolder> data) {
        if (data == null) return;
        for (TripEventHolder item : data) {
            MarkerInfoHolder m = null;
            switch (item.getType()) {
                case PARKING:
                    m = new EventMarkerInfoHolder(getContext(),
                            getMarker(
                                    item.getLat(),
                                    item.getLng(),
                                    MARKER_TYPE.PARKING))
                            .setTitle(getString(R.string.label_trip_duration_stopped))
                            .setDuration(Functions.getInstance().formatHours((int) item.getDuration() / 1000))
                            .setDateFrom(_dateTimeHelper.getDateTimeString(item.getStartTime()))
                            .setDateTo(_dateTimeHelper.getDateTimeString(item.getEndTime()))
                            .setType(item.getType());
                    break;
                case FUEL_ADDED:
                    m = new EventMarkerInfoHolder(getContext(),
                            getMarker(
                                    item.getLat(),
                                    item.getLng(),
                                    MARKER_TYPE.FUEL))
                            .setTitle(getString(R.string.label_fuel_added))
                            .setDate(_dateTimeHelper.getDateTimeString(item.getStartTime()))
                            .setAdditional(item.getAmount())
                            .setType(item.getType());
                    break;
                case ALARM:
                    m = new EventMarkerInfoHolder(getContext(),
                            getMarker(
                                    item.getLat(),
                                    item.getLng(),
                                    MARKER_TYPE.ALARM))
                            .setTitle(getString(R.string.event_alarm_activated))
                            .setDate(_dateTimeHelper.getDateTimeString(item.getStartTime()))
                            .setType(item.getType());
                    break;
                case OVER_SPEEDING:
                    m = new EventMarkerInfoHolder(getContext(),
                            getMarker(
                                    item.getLat(),
                                    item.getLng(),
                                    MARKER_TYPE.OVERSPEED,
                                    50))
                            .setTitle(getString(R.string.event_overspeed))
                            .setDateFrom(_dateTimeHelper.getDateTimeString(item.getStartTime()))
                            .setDateTo(_dateTimeHelper.getDateTimeString(item.getEndTime()))
                            .setDuration(Functions.getInstance().formatHours((int) item.getDuration() / 1000))
                            .setAdditional(item.getMaxSpeed())
                            .setType(item.getType());
                    break;
            }
            if (m != null) markers.add(m);
        }
    }

    /**
     * Bounds are collected on the calling thread and the map drawing runs on the UI thread; with
     * no activity nothing is drawn and the chart is not rebuilt either.
     */
    private void drawAll(final List<MarkerInfoHolder> markers, final List<LatLng> list) {
        //find bounds
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (LatLng p : list) b.include(p);
        //draw on map
        if (getControllerActivity() != null)
            getControllerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_map != null) {
                        //draw path
                        if (list.size() > 0) {
                            PolylineOptions options = new PolylineOptions();
                            options.add(list.toArray(new LatLng[0]));
                            options.width(getResources().getDimensionPixelOffset(R.dimen.history_route_line));
                            options.color(ContextCompat.getColor(requireContext(), R.color.history_route_line));
                            _map.addPolyline(options);
                            zoomBounds(b);
                        }
                        for (MarkerInfoHolder m : markers) {
                            // Each marker is tagged with its holder so the info window and click
                            // listener can read it.
                            _map.addMarker(m.getMarkerOptions()).setTag(m);
                        }
                    }
                    //draw chart
                    clearChart();
                    setChartData();
                    loadChart();
                }
            });
    }

    //==============================================================================
    private final OnCarSelected _onCarSelected = new OnCarSelected() {
        @Override
        public void onCarSelected(CarDataHolder car) {
            // The old trip is dropped and the map cleared before an immediate reload for the new
            // car.
            _tripData = null;
            if (_map != null) _map.clear();
            _target = null;
            _selectedCarId = car.getId();
            startGetHistoryTask(0);
        }
    };

    //==========================================================================================
    //Listeners
    //==========================================================================================
    private final SocketClientInterfaces.OnSocketClientAnswered _onTripPoints = new SocketClientInterfaces.OnSocketClientAnswered<TripDataHolder>() {
        @Override
        public void showResults(SocketClientInterfaces.Answer<TripDataHolder> answer) {
        }

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<TripDataHolder> answer) {
            getControllerActivity().stopProgress();
            // A null result keeps whatever _tripData held, so after a car switch it stays null and
            // drawHistory returns early.
            if (answer.getResult() != null) _tripData = new TripDataHelper(answer.getResult());
            drawHistory();
        }
    };

    private class CustomOnDateTimeSet implements FilterHelper.OnDateTimeSet {
        @Override
        public void onDateTimeSet() {
            // Nothing reloads while there is no map; onMapReady will load later.
            if (_map != null) {
                _map.clear();
                startGetHistoryTask(0);
            }
        }
    }

    private final GoogleMap.OnMarkerClickListener _onMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            Object obj = marker.getTag();
            // resolve the address unless the marker already holds one
            if (!(obj instanceof OnAddressAnswer.AddressSetterGetter) || ((OnAddressAnswer.AddressSetterGetter) obj).getAddress() == null)
                _addressResolver.getAddress(AddressResolver.Request.builder()
                        .context(getContext())
                        .lat(marker.getPosition().latitude)
                        .lng(marker.getPosition().longitude)
                        .onAnswer(new OnAddressAnswer(getContext(), marker))
                        .build());
            return false;
        }
    };

    private class OnChartValueSelected implements OnChartValueSelectedListener {
        //will be called upon value selected
        @Override
        public void onValueSelected(com.github.mikephil.charting.data.Entry e, Highlight h) {
            if (_map != null) {
                //to add marker that points to selected chart value
                if (_target != null) _target.remove();
                // Each chart entry must carry its TripPointHolder as data; the target is drawn at
                // that point and the camera moves there keeping the current zoom.
                TripPointHolder item = (TripPointHolder) e.getData();
                LatLng pos = new LatLng(item.getLat(), item.getLng());
                _target = _map.addMarker(new MarkerOptions()
                        .icon(_iconTarget)
                        .zIndex(1000)
                        .position(pos));
                //move camera to target
                _map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        pos,
                        _map.getCameraPosition().zoom));
            }
        }

        @Override
        public void onNothingSelected() {
        }
    }

    private class AxisValueFormatter extends ValueFormatter {
        private final SimpleDateFormat _format = new SimpleDateFormat("MM/dd HH:mm", Locale.ENGLISH);

        @Override
        public String getFormattedValue(float value) {
            // The X value is cut to an int index into the trip points; a missing point gives an
            // empty label.
            TripPointHolder item = null;
            if (_tripData != null) item = _tripData.getPoint((int) value);
            return (item != null) ? _format.format(item.getTime().getDate()) : "";
        }
    }

    private final Runnable _getHistoryTask = new Runnable() {
        @Override
        public void run() {
            // The request only runs once the filter helper exists, since getHistory reads its
            // range.
            if (_filterHelper != null) getHistory();
        }
    };

    /**
     * The target icon is not listed here; the chart selection handler uses it directly.
     */
    private enum MARKER_TYPE {PARKING, FUEL, ALARM, OVERSPEED, START, END}
}
