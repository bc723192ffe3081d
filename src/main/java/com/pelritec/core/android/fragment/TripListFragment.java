/*
 * Lists the active car's trips for a date range taken from a FilterHelper. It shows totals of
 * duration and distance above the list. On start, and again when the service connects, it
 * registers _onTripHistory and schedules _getHistoryTask on the main-thread handler. The task
 * sends a trip report request, and the answer replaces _tripList, recomputes the totals and
 * refreshes the adapter. A car change or a new date filter clears the list and asks again.
 * _isHistoryLoaded stops onStart from asking again once a request has been sent for the current
 * range.
 */
package com.pelritec.core.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pelritec.core.FactoryCreator;
import com.pelritec.core.R;
import com.pelritec.core.android.adapter.TripsListAdapter;
import com.pelritec.core.android.helper.FilterHelper;
import com.pelritec.core.android.helper.MeasureSystemHelper;
import com.pelritec.core.android.holder.DayTripsHolder;
import com.pelritec.core.android.holder.DaysTripsHolder;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.android.interfaces.OnCarSelected;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.network.protocol.requests.TripReportRequest;
import com.pelritec.core.tools.AddressResolver;
import com.pelritec.core.tools.DateUtils;
import com.pelritec.core.tools.Functions;
import com.prilevel.androidtools.interfaces.FRAGMENT;
import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.prilevel.androidtools.ui.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class TripListFragment extends MainFragment {

    private TripsListAdapter _adapter;
    /**
     * The list is passed to the adapter factory and is only changed in place here (cleared and
     * refilled), never reassigned.
     */
    private List<DayTripsHolder> _tripList = new ArrayList<>();
    private AddressResolver _addressResolver = new AddressResolver();

    private FilterHelper _filterHelper;
    private View _emptyView;
    private TextView _textDistance;
    private TextView _textTime;

    /**
     * Posting to the main looper makes getHistory run on the UI thread, where it changes views and
     * shows toasts.
     */
    private Handler _handler = new Handler(Looper.getMainLooper());

    /**
     * These are totals from calculateTripsSummary, and showTripsSummary formats them. _distance is
     * divided by 1000 for display, so 12345 shows as 12.345 in the template.
     */
    protected int _duration = 0;
    protected int _distance = 0;
    protected MeasureSystemHelper _measureSystemHelper;

    /**
     * This becomes true only when getTripHistoryReport accepts a request, and false again when a
     * date range comes back from the picker. setUpFragment skips the request while it is true, but
     * a car change ignores it.
     */
    private boolean _isHistoryLoaded = false;

    @Override
    public FRAGMENT get() {
        return EnumConstants.FRAGMENT.TRIP_LIST;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        _main = inflater.inflate(R.layout.fragment_trip_list, container, false);
        // This must exist before showTripsSummary below, which reads the distance unit from it.
        _measureSystemHelper = new MeasureSystemHelper(requireContext(), getPreferences());
        _adapter = FactoryCreator.getFactory(TripsListAdapter.class, getControllerActivity(), _tripList, _addressResolver);
        getControllerActivity().getMenuToggle().setDrawerIndicatorEnabled(false);
        getControllerActivity().invalidateOptionsMenu();
        setTitle(R.string.title_trip_list);
        // setUpViews must run before showTripsSummary, because it looks up the text views that
        // method writes to.
        setUpViews();
        showTripsSummary();
        setUpFilter();
        return _main;
    }

    @Override
    public void onStart() {
        super.onStart();
        _addressResolver.start();
        // Listeners added here are removed in onStop, so nothing fires into a stopped fragment.
        getControllerActivity().addOnCarSelected(_onCarSelected);
        setUpFragment();
    }

    @Override
    public void onStop() {
        _addressResolver.stop();
        // Stops a queued history request from running after the fragment stops.
        _handler.removeCallbacks(_getHistoryTask);
        // This uses the same null check as setUpFragment, where the listener was added.
        if (getTcpClient() != null)
            getDataServer().getInterfaces().removeOnAnswered(TripReportRequest.REQUEST_ID, _onTripHistory);
        getControllerActivity().removeOnCarSelected(_onCarSelected);
        super.onStop();
        if (_filterHelper != null) {
            _filterHelper.dismissMenu();
        }

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.menuItemEvents).setVisible(false);
        menu.findItem(R.id.menuItemReports).setVisible(false);
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // onStart may run while getTcpClient() is still null, so setUpFragment is repeated once
        // the service is connected.
        setUpFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && requestCode == FilterHelper.DATE_RANGE_PICKER && resultCode == Activity.RESULT_OK) {
            // Clearing the flag lets the next setUpFragment request history for the newly picked
            // range.
            _isHistoryLoaded = false;
            _filterHelper.setNewDate(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setUpList(RecyclerView list) {
        // With more than one column, a horizontal divider is also added below, so columns are
        // separated as well as rows.
        int spanCount = getResources().getInteger(R.integer.grid_columns);
        list.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
        list.setItemAnimator(new DefaultItemAnimator());
        list.addItemDecoration(getDivider(DividerItemDecoration.VERTICAL));
        list.setEmptyView(_emptyView);
        list.setAdapter(_adapter);
        list.setHasFixedSize(true);
        // Up to 20 views of view type 0 are kept for reuse.
        list.getRecycledViewPool().setMaxRecycledViews(0, 20);
        if (spanCount > 1) {
            list.addItemDecoration(getDivider(DividerItemDecoration.HORIZONTAL));
        }
    }

    private DividerItemDecoration getDivider(int orientation) {
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getControllerActivity(), orientation);
        itemDecoration.setDrawable(requireContext().getDrawable(R.drawable.list_divider));
        return itemDecoration;
    }

    protected void setUpViews() {
        _emptyView = _main.findViewById(R.id.textView1);
        _textTime = _main.findViewById(R.id.textTime);
        _textDistance = _main.findViewById(R.id.textDistance);
        setUpList(_main.findViewById(R.id.listView));
    }

    private void setUpFragment() {
        // With no client, nothing is registered or requested. onServiceConnected gives a second
        // chance.
        if (getTcpClient() != null) {
            getDataServer().getInterfaces().addOnAnswered(TripReportRequest.REQUEST_ID, _onTripHistory);
            if (!_isHistoryLoaded) {
                // The first request waits for the default animation duration taken from resources.
                // A car change or a date change uses no delay.
                startGetHistoryTask(getResources().getInteger(R.integer.animation_default));
            }
        }
    }

    private void setUpFilter() {
        // The helper is created only once and then reused, but it is given the current view on
        // every onCreateView.
        if (_filterHelper == null)
            _filterHelper = new FilterHelper();
        _filterHelper.initDateFilter(getControllerActivity(), _main);
        _filterHelper.setOnDateTimeSet(new CustomOnDateTimeSet());
    }

    protected void showTripsSummary() {
        _textTime.setText(Functions.getInstance().formatHours(_duration));
        _textDistance.setText(getString(R.string.template_distance, ((float) _distance / 1000), _measureSystemHelper.getDistanceUnit()));
    }

    protected void calculateTripsSummary(List<DayTripsHolder> tripList) {
        // Totals are reset first, so the result covers only the given list. For example, days with
        // durations 3600 and 1800 give _duration 5400.
        _duration = 0;
        _distance = 0;
        for (DayTripsHolder dayTrip : tripList) {
            _duration += dayTrip.getDuration();
            _distance += dayTrip.getDistance();
        }
    }

    protected void clearTripList() {
        _tripList.clear();
        _duration = 0;
        _distance = 0;
    }

    private OnCarSelected _onCarSelected = new OnCarSelected() {
        @Override
        public void onCarSelected(CarDataHolder car) {
            // The old car's trips and totals are cleared and shown at once, before the new request
            // is made without delay.
            clearTripList();
            _adapter.notifyDataSetChanged();
            showTripsSummary();
            startGetHistoryTask(0);
        }
    };

    private SocketClientInterfaces.OnSocketClientAnswered<DaysTripsHolder> _onTripHistory = new SocketClientInterfaces.OnSocketClientAnswered<DaysTripsHolder>() {
        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<DaysTripsHolder> answer) {
            // This stops the progress indicator started in getHistory.
            getControllerActivity().stopProgress();
        }

        @Override
        public void showResults(SocketClientInterfaces.Answer<DaysTripsHolder> answer) {
            // The list is replaced here on the UI thread, where the adapter reads it.
            clearTripList();
            DaysTripsHolder daysTrips = answer.getResult();
            // Trips are copied only when the count is positive, but the totals are always
            // recomputed, so an empty answer gives zeros.
            if (daysTrips.getTripsCount() > 0) {
                _tripList.addAll(daysTrips.getTrips());
            }
            calculateTripsSummary(daysTrips.getTrips());
            // The adapter and summary are updated only while the fragment is active.
            if (isActive()) {
                _adapter.notifyDataSetChanged();
                showTripsSummary();
            }
        }
    };

    private class CustomOnDateTimeSet implements FilterHelper.OnDateTimeSet {
        @Override
        public void onDateTimeSet() {
            startGetHistoryTask(0);
        }
    }

    private void getHistory() {
        if (getTcpClient() != null) {
            // A missing client does nothing here, while a client that is not connected shows an
            // error toast.
            if (getTcpClient().isConnected()) {
                // The range needs a positive start and an end strictly after it. For example,
                // start 1000 and end 500 sends nothing and shows no message.
                if (_filterHelper.getStartTime().getTimestamp() > 0
                        && _filterHelper.getEndTime().getTimestamp() > _filterHelper.getStartTime().getTimestamp()) {
                    if (getDataServer().getTripHistoryReport(getActiveCar().getId(),
                            DateUtils.encodeDate(_filterHelper.getStartTime().getTimestamp()),
                            DateUtils.encodeDate(_filterHelper.getEndTime().getTimestamp()))) {
                        // The flag, the hidden empty view and the progress indicator are set only
                        // when the request was accepted.
                        _isHistoryLoaded = true;
                        _emptyView.setVisibility(View.INVISIBLE);
                        getControllerActivity().startProgress();
                    }
                }
            } else {
                Toast.makeText(requireContext(), R.string.error_connecting_to_server, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private Runnable _getHistoryTask = new Runnable() {
        @Override
        public void run() {
            // setUpFilter sets _filterHelper in onCreateView, and getHistory reads it without a
            // check, so the task does nothing until then.
            if (_filterHelper != null)
                getHistory();
        }
    };

    private void startGetHistoryTask(int delay) {
        // Removing first leaves at most one pending task, so quick repeated triggers result in a
        // single request that uses the last delay.
        _handler.removeCallbacks(_getHistoryTask);
        _handler.postDelayed(_getHistoryTask, delay);
    }
}
