/*
 * Shows the main app settings from XML and sets each list or text preference's value and summary
 * from the PreferencesController. While started, it listens to the default SharedPreferences. Each
 * change to a known key is written to FirebaseDatabaseService under the same key, and the matching
 * summary is refreshed. A language change applies the language and recreates the activity. A
 * measure-system change also stores the speed limit again, converted by MeasureSystemHelper.
 */
package com.pelritec.core.android.fragment.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.pelritec.core.R;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.controller.preferences.PreferencesController;
import com.pelritec.core.android.helper.MeasureSystemHelper;
import com.pelritec.core.android.service.FirebaseDatabaseService;
import com.pelritec.core.tools.Functions;

public class SettingsPreferenceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    private ListPreference _prefLanguage;
    private ListPreference _prefDateFormat;
    private ListPreference _prefTimeFormat;
    private ListPreference _prefMeasureSystem;
    private ListPreference _prefMapType;
    private ListPreference _prefEventHistory;
    private EditTextPreference _prefSpeedLimit;

    private FirebaseDatabaseService _firebaseDatabaseService;

    private MeasureSystemHelper _measureSystemHelper;

    public SettingsPreferenceFragment() {
        _firebaseDatabaseService = FirebaseDatabaseService.getInstance();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.main_preferences);

        _prefLanguage = findPreference("language");
        _prefMeasureSystem = findPreference("measureSystemPref");
        _prefDateFormat = findPreference("dateFormatPref");
        _prefTimeFormat = findPreference("timeFormatPref");
        _prefSpeedLimit = findPreference("speedLimitPref");
        _prefMapType = findPreference("mapTypePref");
        _prefEventHistory = findPreference("eventHistoryPref");
        findPreference("versionPref").setSummary("2.5.2");

        // Without a controller, the summaries are not set and _measureSystemHelper stays null.
        // onStart then skips registering the listener.
        if (CarDataController.getInstance() != null) {
            PreferencesController preferences = CarDataController.getInstance().getPreferences();
            _measureSystemHelper = new MeasureSystemHelper(requireContext(), preferences);
            setupPrefLanguage();
            setupPrefMeasureSystem(preferences);
            setupPrefDateFormat(preferences);
            setupPrefTimeFormat(preferences);
            setupPrefSpeedLimit(preferences);
            setupPrefMapType(preferences);
            setupPrefEventHistory(preferences);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Changes are handled only while started, only for the default SharedPreferences, and only
        // when onCreatePreferences found a controller (the measure helper is set then).
        if (_measureSystemHelper != null) {
            PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        PreferencesController controller = CarDataController.getInstance().getPreferences();
        switch (key) {
            case "language":
                Functions.getInstance().changeLanguage(requireContext());
                // Recreating the activity rebuilds its views, so text is loaded again in the newly
                // applied language.
                requireActivity().recreate();
                break;
            case "measureSystemPref":
                _firebaseDatabaseService.write(key, controller.getMeasureSystem());
                // The summary is refreshed first. Then the stored speed limit is passed through
                // getDistanceRounded and saved through the controller.
                setupPrefMeasureSystem(controller);
                controller.setSpeedLimit(_measureSystemHelper.getDistanceRounded(controller.getSpeedLimit()));
                break;
            case "dateFormatPref":
                _firebaseDatabaseService.write(key, controller.getDateFormat());
                setupPrefDateFormat(controller);
                break;
            case "timeFormatPref":
                _firebaseDatabaseService.write(key, controller.getTimeFormat());
                setupPrefTimeFormat(controller);
                break;
            case "speedLimitPref":
                _firebaseDatabaseService.write(key, controller.getSpeedLimit());
                setupPrefSpeedLimit(controller);
                break;
            case "mapTypePref":
                _firebaseDatabaseService.write(key, controller.getMapType());
                setupPrefMapType(controller);
                break;
            case "eventHistoryPref":
                _firebaseDatabaseService.write(key, controller.getEventHistory());
                setupPrefEventHistory(controller);
                break;
        }
    }

    private void setupPrefLanguage() {
        // onCreatePreferences runs before onStart registers the listener, so rewriting en_GB to
        // en_US here does not reach the language case or recreate the activity.
        if (_prefLanguage.getValue().equals("en_GB")) {
            _prefLanguage.setValue("en_US");
        }
        // The summary shows the capitalized display label of the chosen entry, not its stored
        // value.
        _prefLanguage.setSummary(Functions.getInstance().capitalize(_prefLanguage.getEntry().toString()));
    }

    private void setupPrefMeasureSystem(@NonNull PreferencesController controller) {
        String measureSystem = controller.getMeasureSystem();
        // setValue both stores the controller's value and selects the matching entry. getEntry
        // then gives that entry's label for the summary, or null if the value is not one of the
        // entries.
        _prefMeasureSystem.setValue(measureSystem);
        _prefMeasureSystem.setSummary(_prefMeasureSystem.getEntry());
    }

    private void setupPrefDateFormat(@NonNull PreferencesController controller) {
        String dateFormat = controller.getDateFormat();
        _prefDateFormat.setValue(dateFormat);
        _prefDateFormat.setSummary(_prefDateFormat.getEntry());
    }

    private void setupPrefTimeFormat(@NonNull PreferencesController controller) {
        String timeFormat = controller.getTimeFormat();
        _prefTimeFormat.setValue(timeFormat);
        _prefTimeFormat.setSummary(_prefTimeFormat.getEntry());
    }

    private void setupPrefSpeedLimit(PreferencesController controller) {
        int speedLimit = controller.getSpeedLimit();
        _prefSpeedLimit.setText(String.valueOf(speedLimit));
        // The summary joins the number with the unit from MeasureSystemHelper through the speed
        // template. The field holds the plain number as text.
        _prefSpeedLimit.setSummary(getString(R.string.template_speed, speedLimit, _measureSystemHelper.getSpeedUnit()));
    }

    private void setupPrefMapType(PreferencesController controller) {
        String mapType = controller.getMapType();
        _prefMapType.setValue(mapType);
        _prefMapType.setSummary(_prefMapType.getEntry());
    }

    private void setupPrefEventHistory(PreferencesController controller) {
        String eventHistory = controller.getEventHistory();
        _prefEventHistory.setValue(eventHistory);
        _prefEventHistory.setSummary(_prefEventHistory.getEntry());
    }
}
