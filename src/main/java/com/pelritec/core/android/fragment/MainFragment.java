/*
 * Base for the app's fragments that adds typed access to ControllerActivity and the services it
 * holds. Each accessor asks the activity on every call and stores nothing. The string constants
 * are shared bundle keys for the subclasses.
 */
package com.pelritec.core.android.fragment;

import com.pelritec.core.android.DataServer;
import com.pelritec.core.android.activity.ControllerActivity;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.controller.preferences.PreferencesController;
import com.pelritec.core.android.holder.car.CarDataHolder;

public abstract class MainFragment extends com.prilevel.androidtools.fragment.MainFragment {
	
	public static final String SINGLE_CAR_MODE = "single_car_mode";
	public static final String SELECTED_CAR_ID = "selected_car_id";
	public static final String DATE_FILTER = "date_filter";
	public static final String TRIP_START_TIME = "trip_start_time";
	public static final String TRIP_END_TIME = "trip_end_time";
	
	public ControllerActivity getControllerActivity() {
		// The cast throws ClassCastException if the host activity is not a ControllerActivity.
		return (ControllerActivity)super.getControllerActivity();
	}
	
	protected PreferencesController getPreferences() {
		return getControllerActivity().getPreferences();
	}
	
	CarDataController getCarDataController() {
		return getControllerActivity().getCarDataController();
	}
	
	protected CarDataHolder getActiveCar() {
		return getControllerActivity().getActiveCar();
	}
	
	protected DataServer getDataServer() {
		return getControllerActivity().getDataServer();
	}
}
