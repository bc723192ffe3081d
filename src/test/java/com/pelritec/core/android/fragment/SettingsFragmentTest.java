/*
 * Robolectric tests for the app settings screen. They check that each setting shows up where the
 * app reads it: unit conversion of the speed limit, the date and time format in the event list,
 * and the map type in the cars map. They also check that settings picked on one install return
 * after a fresh install. Helpers used by other tests open drawer entries, list-preference dialogs
 * and a fresh-process login. An @After method deletes john's remote settings node so other tests
 * see his defaults.
 */
package com.pelritec.core.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.database.FirebaseDatabase;
import com.pelritec.core.AppRun;
import com.pelritec.core.R;
import com.pelritec.core.android.activity.MainActivity;
import com.pelritec.core.android.fragment.preferences.SettingsPreferenceFragment;
import com.pelritec.core.android.service.FirebaseDatabaseService;
import com.pelritec.core.constants.EnumConstants;
import com.prilevel.androidtools.ui.RecyclerView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class SettingsFragmentTest extends AppRun
{
    /**
     * Positions of the drawer entries, passed to clickDrawer as list positions.
     */
    static final int EVENTS = 0, MAP = 1, SETTINGS = 2, EDIT_USER_DATA = 3;

    @After
    public void dropJohnsSettings()
    {
        // The settings tree lives as long as the JVM: other tests expect john's defaults.
        FirebaseDatabase.getInstance().getReference("users").child(String.valueOf("john".hashCode())).setValue(null);
    }

    @Test
    public void eachSettingAppliesWhereTheAppReadsIt()
    {
        MainActivity main = logIn("john", "secret1");
        SettingsPreferenceFragment settings = openSettings(main);
        assertEquals("2.5.2", settings.findPreference("versionPref").getSummary());
        // The stored limit is shown in km/h while the metric system is selected.
        assertEquals("160 km/h", settings.findPreference("speedLimitPref").getSummary().toString());

        pick(settings, "measureSystemPref", 1);
        // The stored limit is converted with the unit.
        assertEquals("100 mph", settings.findPreference("speedLimitPref").getSummary().toString());
        settings.findPreference("speedLimitPref").performClick();
        runFor(200);
        // The edit-text dialog is found through the preference dialog fragment that openDialog
        // looks up.
        AlertDialog dialog = openDialog(settings);
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("70");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runFor(200);
        assertEquals("70 mph", settings.findPreference("speedLimitPref").getSummary().toString());
        pick(settings, "dateFormatPref", 1);
        pick(settings, "timeFormatPref", 1);
        pick(settings, "mapTypePref", 1);
        assertEquals("Satellite", settings.findPreference("mapTypePref").getSummary());

        clickDrawer(main, EVENTS);
        RecyclerView events = main.findViewById(R.id.listEvents);
        runUntil("the events listed", () -> events.getChildCount() > 0);
        String time = ((TextView) events.getChildAt(0).findViewById(R.id.textTime)).getText().toString();
        // Date format 1 with time format 1 gives day.month.year followed by a 24-hour time with
        // seconds, as the pattern requires.
        assertTrue(time, time.matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d"));

        clickDrawer(main, MAP);
        SupportMapFragment map = (SupportMapFragment) main.getSupportFragmentManager()
                .findFragmentByTag(EnumConstants.FRAGMENT.CARS_ON_MAP.toString()).getChildFragmentManager().findFragmentById(R.id.fragment);
        AtomicInteger mapType = new AtomicInteger(-1);
        // The map reports its type in the callback; -1 stays until the callback runs, so the wait
        // below ends only once the map is ready.
        map.getMapAsync(googleMap -> mapType.set(googleMap.getMapType()));
        runUntil("the map", () -> mapType.get() != -1);
        assertEquals(2, mapType.get()); // GoogleMap.MAP_TYPE_SATELLITE
    }

    @Test
    public void settingsFollowTheUserToANewInstall() throws Exception
    {
        SettingsPreferenceFragment settings = openSettings(logIn("john", "secret1"));
        // Date format 2 and event history entry 0 are chosen, so the fresh install must show these
        // non-default summaries.
        pick(settings, "dateFormatPref", 2);
        pick(settings, "eventHistoryPref", 0);
        // The old process is gone, and its settings screen with it.
        PreferenceManager.getDefaultSharedPreferences(app()).unregisterOnSharedPreferenceChangeListener(settings);

        settings = openSettings(logInAfresh(this, "john", "secret1"));
        assertEquals("31/12/2024", settings.findPreference("dateFormatPref").getSummary());
        assertEquals("7 days", settings.findPreference("eventHistoryPref").getSummary());
    }

    /** A new process on a device without the app's data logs in. */
    static MainActivity logInAfresh(AppRun run, String username, String password) throws Exception
    {
        // commit writes synchronously, so the cleared preferences are in place before the new
        // process starts.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
        // Drains every queued activity start, so the login that follows only sees the activities
        // it starts itself.
        while (shadowOf(app()).getNextStartedActivity() != null)
        {
        }
        run.newProcess();
        // The database service is closed and created again, so settings can only come back from
        // the remote tree.
        FirebaseDatabaseService.getInstance().close();
        FirebaseDatabaseService.setInstance(app());
        return logIn(username, password);
    }

    static void clickDrawer(MainActivity main, int position)
    {
        ListView list = main.getSupportFragmentManager().findFragmentByTag("MenuFragment").getView().findViewById(R.id.listView);
        // Builds the row view through the adapter and passes it as the clicked view, then waits
        // for the resulting fragment change.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        runFor(500);
    }

    private static SettingsPreferenceFragment openSettings(MainActivity main)
    {
        clickDrawer(main, SETTINGS);
        runUntil("the settings", () -> main.getSupportFragmentManager().findFragmentById(R.id.settingContainer) != null);
        // The extra wait gives the preferences time to bind their summaries before tests read
        // them.
        runFor(200);
        return (SettingsPreferenceFragment) main.getSupportFragmentManager().findFragmentById(R.id.settingContainer);
    }

    private static AlertDialog openDialog(SettingsPreferenceFragment settings)
    {
        // The dialog fragment is found by the tag the androidx preference library gives its
        // dialogs.
        DialogFragment dialog = (DialogFragment) settings.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        return (AlertDialog) dialog.getDialog();
    }

    /** Opens the list preference's dialog and taps the entry at the index. */
    private static void pick(SettingsPreferenceFragment settings, String key, int index)
    {
        settings.findPreference(key).performClick();
        runFor(200);
        ListView list = openDialog(settings).getListView();
        // Taps the entry through the dialog's list the same way clickDrawer taps a drawer row; the
        // wait lets the choice be stored.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        runFor(200);
    }
}
