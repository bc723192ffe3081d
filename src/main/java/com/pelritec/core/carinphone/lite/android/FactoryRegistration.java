/*
 * Registers a factory under each lite fragment and adapter class in FactoryCreator, each building
 * that lite subclass. CIPApp calls registerFactories from its static initializer, so registration
 * happens on class load. The four fragment factories ignore their parameters and build a fresh
 * instance on each call. The two adapter factories read three positional parameters and cast them,
 * so callers must pass an activity, a list and an address resolver in that order.
 */
package com.pelritec.core.carinphone.lite.android;

import com.pelritec.core.FactoryCreator;
import com.pelritec.core.android.activity.ControllerActivity;
import com.pelritec.core.android.holder.DayTripsHolder;
import com.pelritec.core.android.holder.TripHolder;
import com.pelritec.core.carinphone.lite.android.adapter.TripListAdapter;
import com.pelritec.core.carinphone.lite.android.adapter.TripsListAdapter;
import com.pelritec.core.carinphone.lite.android.fragment.CarInfoFragment;
import com.pelritec.core.carinphone.lite.android.fragment.TripListFragment;
import com.pelritec.core.carinphone.lite.android.fragment.TripOnMapFragment;
import com.pelritec.core.carinphone.lite.android.fragment.preferences.CarSettingsPreferenceFragment;
import com.pelritec.core.tools.AddressResolver;

import java.util.List;

public class FactoryRegistration {

	public static void registerFactories() {
		FactoryCreator.registerFactory(CarInfoFragment.class, new FactoryCreator.CreateFactory() {
			@Override
			public Object createFactory(Object... params) {
				return new CarInfoFragment();
			}
		});

		FactoryCreator.registerFactory(TripOnMapFragment.class, new FactoryCreator.CreateFactory() {
			@Override
			public Object createFactory(Object... params) {
				return new TripOnMapFragment();
			}
		});

		FactoryCreator.registerFactory(TripListFragment.class, new FactoryCreator.CreateFactory() {
			@Override
			public Object createFactory(Object... params) {
				return new TripListFragment();
			}
		});

		FactoryCreator.registerFactory(CarSettingsPreferenceFragment.class, new FactoryCreator.CreateFactory() {
			@Override
			public Object createFactory(Object... params) {
				return new CarSettingsPreferenceFragment();
			}
		});
		FactoryCreator.registerFactory(TripListAdapter.class, new FactoryCreator.CreateFactory() {
			@Override
			public Object createFactory(Object... params) {
				// params must be a ControllerActivity, a List of TripHolder and an
				// AddressResolver; fewer than three throws ArrayIndexOutOfBoundsException and a
				// wrong type throws ClassCastException, while the List cast is unchecked, so wrong
				// element types fail only when elements are read.
				return new TripListAdapter((ControllerActivity) params[0], (List<TripHolder>) params[1], (AddressResolver) params[2]);
			}
		});

		FactoryCreator.registerFactory(TripsListAdapter.class, new FactoryCreator.CreateFactory() {
			@Override
			public Object createFactory(Object... params) {
				// Same three-parameter contract as the TripListAdapter factory, but the list must
				// hold DayTripsHolder items.
				return new TripsListAdapter((ControllerActivity) params[0], (List<DayTripsHolder>) params[1], (AddressResolver) params[2]);
			}
		});
	}
}
