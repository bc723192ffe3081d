/*
 * Hosts the car settings screen: its view is only a container, into which a preference fragment
 * built by FactoryCreator is placed on every start and again on every car selection. The drawer
 * indicator is turned off while this screen is shown. The car-selection listener is added in
 * onStart and removed in onStop, so selections rebuild the preferences only while the fragment is
 * started.
 */
package com.pelritec.core.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelritec.core.FactoryCreator;
import com.pelritec.core.R;
import com.pelritec.core.android.fragment.preferences.CarSettingsPreferenceFragment;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.android.interfaces.OnCarSelected;
import com.pelritec.core.constants.EnumConstants;
import com.prilevel.androidtools.interfaces.FRAGMENT;

public class CarSettingsFragment extends MainFragment {

	@Override public FRAGMENT get() { return EnumConstants.FRAGMENT.CAR_SETTINGS; }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_main = inflater.inflate(R.layout.fragment_settings, container, false);

		getControllerActivity().getMenuToggle().setDrawerIndicatorEnabled(false);
		setTitle(R.string.title_car_settings);

		return _main;
	}
	@Override
	public void onStart() {
		super.onStart();

		// Display the fragment as the main content.
		getControllerActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.settingContainer, FactoryCreator.getFactory(CarSettingsPreferenceFragment.class)).commit();

		// Registered after the first replace, so each later car selection swaps in a new
		// preference fragment instead of keeping the one built at start.
		getControllerActivity().addOnCarSelected(_onCarSelected);
	}
	@Override
	public void onStop() {
		super.onStop();
		// Pairs with onStart; without it the activity would keep calling a listener that replaces
		// fragments in a stopped screen.
		getControllerActivity().removeOnCarSelected(_onCarSelected);
	}

	private OnCarSelected _onCarSelected = new OnCarSelected() {
		@Override
		public void onCarSelected(CarDataHolder car) {
			// Display the fragment as the main content.
			getControllerActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.settingContainer, FactoryCreator.getFactory(CarSettingsPreferenceFragment.class)).commit();
		}
	};

}
