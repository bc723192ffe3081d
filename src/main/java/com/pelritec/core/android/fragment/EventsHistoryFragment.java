/*
 * Shows the event history of the active car in a grid, filtered by the event type picked in a
 * spinner. refreshEvents rebuilds _eventsList from the data server's local store, and
 * getEventHistory registers the answer listeners and asks the server for newer events. When a
 * history answer or a real-time event arrives for the active car, the list is rebuilt again.
 * onCreateView must build the adapter before onStart, because onStart refreshes the list and
 * notifies that adapter. onStop removes the listeners, clears the car's unseen-event count and
 * refreshes the menus.
 */
package com.pelritec.core.android.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pelritec.core.R;
import com.pelritec.core.android.adapter.EventListAdapter;
import com.pelritec.core.android.adapter.EventTypeAdapter;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.controller.preferences.CarPreferencesController;
import com.pelritec.core.android.holder.EventHolder;
import com.pelritec.core.android.holder.EventsHolder;
import com.pelritec.core.android.holder.RealTimeDataHolder;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.android.interfaces.OnCarSelected;
import com.pelritec.core.constants.Constants;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.network.protocol.requests.EventHistoryRequest;
import com.pelritec.core.tools.DateUtils;
import com.prilevel.androidtools.interfaces.FRAGMENT;
import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.prilevel.androidtools.ui.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class EventsHistoryFragment extends MainFragment {
	
	/**
	 * Argument key. When it is true, onCreateView makes the first car with new events the active
	 * car before the adapter is built.
	 */
	public static final String IS_NEW_EVENTS = "isNewEvents";
	/**
	 * Bundle key for the spinner position written in onSaveInstanceState.
	 */
	private static final String FILTER = "filter";
	
	/**
	 * Given to the adapter when it is built. refreshEvents clears and refills this same instance
	 * and never replaces it.
	 */
	private List<EventHolder> _eventsList = new ArrayList<>();
	private EventListAdapter _eventAdapter;
	private Spinner _spinner;
	private boolean _isNewEvents = false;
	
	@Override
	public FRAGMENT get() {
		return EnumConstants.FRAGMENT.EVENT_HISTORY;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu runs and can hide the events and reports items.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_main = inflater.inflate(R.layout.fragment_event_history, container, false);
		
		getControllerActivity().getMenuToggle().setDrawerIndicatorEnabled(false);
		setTitle(R.string.title_events);
		
		if (getArguments() != null) {
			_isNewEvents = getArguments().getBoolean(IS_NEW_EVENTS, false);
		}
		
		// Must run before setVisibleCar at the next step, so that the adapter starts on the car
		// with new events.
		if (_isNewEvents) {
			selectCarWithNewEvents();
		}
		
		_eventAdapter = new EventListAdapter(getControllerActivity(), getPreferences(), _eventsList);
		_eventAdapter.setVisibleCar(getActiveCar());
		
		EventTypeAdapter eventTypeAdapter = new EventTypeAdapter(getControllerActivity());
		
		_spinner = _main.findViewById(R.id.spinnerSelectType);
		_spinner.setAdapter(eventTypeAdapter);
		_spinner.setOnItemSelectedListener(new OnTypeItemSelected());
		
		// Comes after the adapter is created, because setListEvents attaches _eventAdapter to the
		// list.
		setListEvents(_main.findViewById(R.id.listEvents));
		
		return _main;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		CarDataHolder activeCar = getActiveCar();
		// Shows the stored events at once. A server request is sent only when a TCP client exists
		// or demo mode is on.
		refreshEvents(activeCar);
		if (getTcpClient() != null || getPreferences().isDemo()) {
			getEventHistory(activeCar);
		}
		getControllerActivity().addOnCarSelected(_onCarSelected);
	}
	
	@Override
	public void onStop() {
		
		// Uses the same condition as onStart, so only listeners that getEventHistory could have
		// registered are removed.
		if (getTcpClient() != null || getPreferences().isDemo()) {
			getDataServer().getInterfaces().removeOnAnswered(Constants.REAL_TIME_REQUEST_ID, _onRealTimeData);
			getDataServer().getInterfaces().removeOnAnswered(EventHistoryRequest.REQUEST_ID, _onEventHistory);
		}
		
		super.onStop();
		// Leaving the screen counts the active car's events as seen. The menus and the car list
		// are then redrawn so their counts update.
		getActiveCar().setEventCount(0);
		getControllerActivity().removeOnCarSelected(_onCarSelected);
		getControllerActivity().invalidateMenu();
		getControllerActivity().invalidateOptionsMenu();
		getControllerActivity().getCarListAdapter().notifyDataSetChanged();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// Hides the entries that lead to this screen and to reports while the screen is shown.
		menu.findItem(R.id.menuItemEvents).setVisible(false);
		menu.findItem(R.id.menuItemReports).setVisible(false);

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		if (_spinner != null) {
			outState.putInt(FILTER, _spinner.getSelectedItemPosition());
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		// Asks for the history as soon as the service is connected, with no TCP or demo check.
		getEventHistory(getActiveCar());
	}
	
	private OnCarSelected _onCarSelected = new OnCarSelected() {
		@Override
		public void onCarSelected(CarDataHolder newCar) {
			// Compares by identity, so selecting the car already shown does nothing.
			if (newCar != _eventAdapter.getVisibleCar()) {
				_eventAdapter.setVisibleCar(newCar);
				// Clears the unseen count of the car returned by getActiveCarLast, if there is
				// one, then reloads the list for the new car.
				resetEventCount(getCarDataController().getActiveCarLast());
				refreshEvents(newCar);
				if (getTcpClient() != null || getPreferences().isDemo()) {
					getEventHistory(newCar);
				}
			}
		}
		
		private void resetEventCount(CarDataHolder carData) {
			if (carData != null) {
				carData.setEventCount(0);
			}
		}
	};
	
	private void setListEvents(RecyclerView listEvents) {
		// The grid_columns resource sets the layout. With 2 columns, the grid is staggered and
		// gets both the vertical and horizontal dividers. With 1 column, it gets only the
		// vertical-orientation divider.
		int gridColumns = getResources().getInteger(R.integer.grid_columns);
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(gridColumns, StaggeredGridLayoutManager.VERTICAL);
		listEvents.setLayoutManager(layoutManager);
		listEvents.setItemAnimator(new DefaultItemAnimator());
		
		listEvents.addItemDecoration(getDivider(DividerItemDecoration.VERTICAL));
		
		// The custom RecyclerView is given textView1 as its empty view.
		listEvents.setEmptyView(_main.findViewById(R.id.textView1));
		listEvents.setAdapter(_eventAdapter);
		
		if (gridColumns > 1) {
			listEvents.addItemDecoration(getDivider(DividerItemDecoration.HORIZONTAL));
		}
	}
	
	private DividerItemDecoration getDivider(int orientation) {
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getControllerActivity(), orientation);
		Drawable dividerDrawable = requireContext().getDrawable(R.drawable.list_divider);
		dividerItemDecoration.setDrawable(dividerDrawable);
		return dividerItemDecoration;
	}
	
	private final SocketClientInterfaces.OnSocketClientAnswered _onRealTimeData = new SocketClientInterfaces.OnSocketClientAnswered<RealTimeDataHolder>() {
		public void showResults(SocketClientInterfaces.Answer<RealTimeDataHolder> answer) {
			RealTimeDataHolder realTimeDataHolder = answer.getResult();
			CarDataHolder activeCar = getActiveCar();
			// Only answers that carry an event for the active car trigger a new history request.
			// For example, an event for car 7 while car 3 is active is ignored.
			if (realTimeDataHolder.getEvent() != null && (realTimeDataHolder.getCarId() == activeCar.getId())) {
				getEventHistory(activeCar);
			}
		}
		public void showResultsInBackground(SocketClientInterfaces.Answer<RealTimeDataHolder> answer) {
		}
	};
	
	private EventHolder.TYPE getFilter() {
		EventHolder.TYPE[] types = EventHolder.TYPE.values();
		// The spinner position indexes TYPE.values(), so the type adapter's order must match the
		// enum order. Position 0 is used before the spinner exists.
		return types[_spinner != null ? _spinner.getSelectedItemPosition() : 0];
	}
	
	private List<EventHolder> getEventsList(List<EventHolder> events, EventHolder.TYPE filter) {
		// UNKNOWN works as "all types": the input list is returned unchanged. Any other type gives
		// a new list with only the matching events, kept in their order.
		if (filter != EventHolder.TYPE.UNKNOWN) {
			List<EventHolder> eventHolderList = new ArrayList<>();
			for (EventHolder eventHolder : events) {
				if (eventHolder.getType() == filter) {
					eventHolderList.add(eventHolder);
				}
			}
			events = eventHolderList;
		}
		return events;
	}
	
	private void refreshEvents(CarDataHolder selectedCar) {
		int deviceId = selectedCar.getId();
		_eventsList.clear();
		// Reads stored events for the car, bounded by the cutoff from getEventHistoryLimit.
		List<EventHolder> realTimeEvents = getDataServer().getEventHistory(deviceId, getEventHistoryLimit(), 0);
		_eventsList.addAll(getEventsList(realTimeEvents, getFilter()));
		
		// Outside demo mode, the first entry's timestamp is saved as the car's last seen event.
		if (_eventsList.size() > 0 && !getPreferences().isDemo()) {
			new CarPreferencesController(getContext(), deviceId).setLastSeenEvent(_eventsList.get(0).getTime().getTimestamp());
		}
		
		// The list was changed in place, so the adapter must be told to redraw.
		_eventAdapter.notifyDataSetChanged();
	}
	
	private final SocketClientInterfaces.OnSocketClientAnswered<EventsHolder> _onEventHistory =
			new SocketClientInterfaces.OnSocketClientAnswered<EventsHolder>() {
				
				@Override
				public void showResults(SocketClientInterfaces.Answer<EventsHolder> answer) {
					EventsHolder events = answer.getResult();
					if (events != null) {
						// Null or empty answers are ignored. So are answers for another car or
						// that arrive while the fragment is inactive. The refresh reads the data
						// server's store, not the answer itself.
						if (events.getList().size() > 0) {
							CarDataHolder activeCar = getActiveCar();
							if (isActive() && events.getCarId() == activeCar.getId()) {
								refreshEvents(activeCar);
							}
						}
					}
				}
				
				@Override
				public void showResultsInBackground(SocketClientInterfaces.Answer<EventsHolder> answer) {
					
				}
			};
	
	private void getEventHistory(CarDataHolder selectedCar) {
		int deviceId = selectedCar.getId();
		// Registers the history listener before sending, so the reply is not missed.
		getDataServer().getInterfaces().addOnAnswered(EventHistoryRequest.REQUEST_ID, _onEventHistory);
		// Registers the real-time listener with the history listener; onStop removes both.
		getDataServer().getInterfaces().addOnAnswered(Constants.REAL_TIME_REQUEST_ID, _onRealTimeData);
		CarPreferencesController preferencesController = new CarPreferencesController(getContext(), deviceId);
		// The request runs from the encoded time the car's events were last received up to
		// Integer.MAX_VALUE.
		int from = DateUtils.encodeDate(preferencesController.getEventsReceiveAt());
		getDataServer().getEventHistory(deviceId, from, Integer.MAX_VALUE);
	}
	
	/**
	 * The cutoff is now minus the preference, so the preference must be in milliseconds. For
	 * example, now = 1,000,000,000 and limit = 86,400,000 give 913,600,000.
	 */
	private long getEventHistoryLimit() {
		long currentTimeMillis = System.currentTimeMillis();
		long limit = getPreferences().getEventHistoryLimit();
		return currentTimeMillis - limit;
	}
	
	private class OnTypeItemSelected implements AdapterView.OnItemSelectedListener {
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Any type choice rebuilds the list with the new filter for the active car.
			refreshEvents(getActiveCar());
		}
	}
	
	private void selectCarWithNewEvents() {
		CarDataController carDataController = getCarDataController();
		CarDataHolder firstCarWithEvents = carDataController.getCarWithNewEvents();
		// If no car has new events, the active car stays as it was.
		if (firstCarWithEvents != null) {
			carDataController.setActiveCar(firstCarWithEvents);
		}
	}
}
