/*
 * Multi-car map screen: it reuses CarOnMapFragment and clears _isSingleCarMode before
 * super.onCreate, so the parent already sees multi-car mode during its own setup.
 */
package com.pelritec.core.android.fragment;

import android.os.Bundle;

import com.pelritec.core.constants.EnumConstants;
import com.prilevel.androidtools.interfaces.FRAGMENT;

public class CarsOnMapFragment extends CarOnMapFragment {

	@Override public FRAGMENT get() { return EnumConstants.FRAGMENT.CARS_ON_MAP; }
	@Override public void onCreate(Bundle savedInstanceState) {
		_isSingleCarMode = false;
		super.onCreate(savedInstanceState);
	}

}
