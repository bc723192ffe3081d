package com.pelritec.core.android.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.pelritec.core.AppRun;
import com.pelritec.core.R;
import com.pelritec.core.android.activity.MainActivity;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.controller.preferences.CarPreferencesController;
import com.pelritec.core.android.holder.car.CarDataHolder;

import org.junit.Test;

import standin.Model;

public class CarSettingsFragmentTest extends AppRun
{
    private static final String FABIA = "356938035643817";

    /**
     * Clicks More, then the Settings entry's inner button in the newest popup window. Waits until
     * `settingContainer` holds a fragment and returns it as the car's preference screen.
     */
    private static PreferenceFragmentCompat openSettings(MainActivity main)
    {
        main.findViewById(R.id.btnMore).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSettings).findViewById(R.id.btn).performClick();
        runUntil("the car settings", () -> main.getSupportFragmentManager().findFragmentById(R.id.settingContainer) != null);
        return (PreferenceFragmentCompat) main.getSupportFragmentManager().findFragmentById(R.id.settingContainer);
    }

    @Test
    public void theCarPopupOpensTheCarsSettingsWhereTheVirtualAlarmIsSwitched()
    {
        MainActivity main = logIn("john", "secret1");
        PreferenceFragmentCompat settings = openSettings(main);
        CarPreferencesController carPreferences = new CarPreferencesController(app(), 102);
        // The screen must store into the preference file CarPreferencesController builds for car
        // 102, so the two names have to be equal.
        assertEquals(carPreferences.getPreferencesCarId(), settings.getPreferenceManager().getSharedPreferencesName());
        CheckBoxPreference virtualAlarm = settings.findPreference("enableVirtualAlarmPref");
        assertFalse(virtualAlarm.isChecked());
        try
        {
            virtualAlarm.performClick();
            // The click only sends a request, so the test waits on bit 0x10 of the unit's fourth
            // state byte rather than on the UI.
            runUntil("the server switching it on", () -> (_server.unit(FABIA).states[3] & 0x10) != 0);
            // Checks the exact payload of the newest request of kind 17; its first byte is the car
            // id 102.
            assertArrayEquals(new byte[]{102, 0, 0, 0, 2, 1}, _server.lastRequest(17));
            // Gives the reply time to update the checkbox, the stored preference and the car
            // holder before they are asserted.
            runFor(500);
            assertTrue(virtualAlarm.isChecked());
            assertTrue(carPreferences.isEnableVirtualAlarm());
            assertTrue(CarDataController.getInstance().getCar(102).isEnableVirtualAlarm());
        }
        finally
        {
            // Puts the unit's state bytes back so the alarm reads as off for the next test.
            _server.setStates(FABIA, 0, 0, 2, 0x41, 0);
        }
    }

    @Test
    public void aSwitchTheServerRefusesIsUndoneOnTheCarAndTheCheckbox()
    {
        MainActivity main = logIn("john", "secret1");
        CheckBoxPreference virtualAlarm = openSettings(main).findPreference("enableVirtualAlarmPref");
        CarDataHolder fabia = CarDataController.getInstance().getCar(102);
        Model.Unit unit = _server.unit(FABIA);
        int commands = _server.requestCount(17);
        // The owner is changed under the server's lock because the server answers requests on
        // another thread.
        synchronized (_server)
        {
            unit.owner = null;
        }
        try
        {
            // the server no longer knows the car for this user: it refuses the switch
            virtualAlarm.performClick();
            // A grown count of kind-17 requests only proves the click was sent; the waiting period
            // below lets the refusal undo the change.
            runUntil("the refusal", () -> _server.requestCount(17) > commands);
            runFor(500);
            assertFalse(virtualAlarm.isChecked());
            assertFalse(new CarPreferencesController(app(), 102).isEnableVirtualAlarm());
            assertFalse(fabia.isEnableVirtualAlarm());
        }
        finally
        {
            synchronized (_server)
            {
                // Gives the unit back to john so later logins see the car again.
                unit.owner = "john";
            }
        }
    }
}
