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

import org.junit.Test;

public class CarSettingsFragmentTest extends AppRun
{
    private static final String FABIA = "356938035643817";

    @Test
    public void theCarPopupOpensTheCarsSettingsWhereTheVirtualAlarmIsSwitched()
    {
        MainActivity main = logIn("john", "secret1");
        main.findViewById(R.id.btnMore).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSettings).findViewById(R.id.btn).performClick();
        runUntil("the car settings", () -> main.getSupportFragmentManager().findFragmentById(R.id.settingContainer) != null);
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) main.getSupportFragmentManager().findFragmentById(R.id.settingContainer);
        CarPreferencesController carPreferences = new CarPreferencesController(app(), 102);
        assertEquals(carPreferences.getPreferencesCarId(), settings.getPreferenceManager().getSharedPreferencesName());
        CheckBoxPreference virtualAlarm = settings.findPreference("enableVirtualAlarmPref");
        assertFalse(virtualAlarm.isChecked());
        try
        {
            virtualAlarm.performClick();
            runUntil("the server switching it on", () -> (_server.unit(FABIA).states[3] & 0x10) != 0);
            assertArrayEquals(new byte[]{102, 0, 0, 0, 2, 1}, _server.lastRequest(17));
            runFor(500);
            assertTrue(virtualAlarm.isChecked());
            assertTrue(carPreferences.isEnableVirtualAlarm());
            assertTrue(CarDataController.getInstance().getCar(102).isEnableVirtualAlarm());
        }
        finally
        {
            _server.setStates(FABIA, 0, 0, 2, 0x41, 0);
        }
    }
}
