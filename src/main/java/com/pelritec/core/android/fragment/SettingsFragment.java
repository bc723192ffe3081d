/*
 * Shows the settings screen by placing a SettingsPreferenceFragment into this fragment's
 * settingContainer each time it starts. While the screen is started, the car-selection helper is
 * hidden, and onStop shows it again. The fragment also turns off the drawer indicator and hides
 * the events, reports and car-selection menu items, so that only settings actions remain.
 */
package com.pelritec.core.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelritec.core.R;
import com.pelritec.core.android.fragment.preferences.SettingsPreferenceFragment;
import com.pelritec.core.android.helper.SelectCarHelper;
import com.pelritec.core.constants.EnumConstants;
import com.prilevel.androidtools.interfaces.FRAGMENT;

public class SettingsFragment extends MainFragment {

    private SelectCarHelper _selectCarHelper;

    @Override
    public FRAGMENT get() {
        return EnumConstants.FRAGMENT.SETTINGS;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is needed, or onCreateOptionsMenu below is never called and the menu items it hides
        // would stay visible.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _main = inflater.inflate(R.layout.fragment_settings, container, false);
        getControllerActivity().getMenuToggle().setDrawerIndicatorEnabled(false);
        setTitle(R.string.title_settings);

        // The helper is built here because onStart and onStop use it, and both run only after the
        // view exists.
        _selectCarHelper = new SelectCarHelper(getControllerActivity());
        return _main;
    }

    @Override
    public void onStart() {
        super.onStart();
        // replace swaps out any preference fragment left from an earlier start, so the container
        // holds only one.
        getControllerActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.settingContainer, new SettingsPreferenceFragment()).commit();
        _selectCarHelper.hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        // This undoes the hide() from onStart, so other screens see the car selector again.
        _selectCarHelper.show();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.menuItemEvents).setVisible(false);
        menu.findItem(R.id.menuItemReports).setVisible(false);
        MenuItem menuItemSelectCar = menu.findItem(R.id.menuItemSelectCar);
        // The car-selection item may not be in the inflated menu, so it is checked for null before
        // it is hidden.
        if (menuItemSelectCar != null) {
            menuItemSelectCar.setVisible(false);
        }
    }
}
