/*
 * Lite car settings fragment that supplies the core extra-answer handler and preference click
 * listener as empty anonymous subclasses, keeping inherited behaviour.
 */
package com.pelritec.core.carinphone.lite.android.fragment.preferences;

import androidx.preference.Preference;

import com.pelritec.core.android.holder.car.CarDataHolder;

public class CarSettingsPreferenceFragment extends com.pelritec.core.android.fragment.preferences.CarSettingsPreferenceFragment {

	@Override
	protected OnSetExtraAnswered getOnSetExtraAnswered(final CarDataHolder carDataHolder) {
		return new OnSetExtraAnswered(carDataHolder) {

		};
	}

	@Override
	public Preference.OnPreferenceClickListener getOnPreferencesClick() {
		return _onPreferencesClick;
	}

	/**
	 * Created once per fragment instance, so every getOnPreferencesClick call returns the same
	 * listener.
	 */
	private Preference.OnPreferenceClickListener _onPreferencesClick = new OnPreferencesClick() {
	};
}
