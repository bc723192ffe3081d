/*
 * Tests of the car dashboard fragment. They check what it shows for the active car (address,
 * voltage, alarm, events banner, details popup, virtual alarm) and how pushed states, pushed
 * events, a pull-to-refresh, a reconnect and a car switch change it. The setup records each media
 * player as it is created, logs in, takes the view of the fragment tagged CAR_INFO and waits for
 * real-time data. Geocoding is answered by a shadow that returns the coordinates as the address.
 * nextSecond spaces state changes so the app accepts each one as newer. Tests that change the
 * server's unit states write the quiet set back in finally.
 */
package com.pelritec.core.android.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelritec.core.AppRun;
import com.pelritec.core.R;
import com.pelritec.core.android.activity.MainActivity;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.db.MainDBAdapter;
import com.pelritec.core.ui.MessageLayout;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.Model;

@Config(shadows = CarInfoFragmentTest.AnsweringGeocoder.class)
public class CarInfoFragmentTest extends AppRun
{
    /**
     * Unit id used for every state and event change, and the IMEI the details popup must show.
     */
    static final String FABIA = "356938035643817";
    /**
     * Offset subtracted from wall-clock epoch seconds so they count on the same scale as
     * statesTime.
     */
    private static final long EPOCH_2008 = 1199145600L;

    /** The geocoder answers each position with its coordinates as the address line. */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder
    {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max)
        {
            Address address = new Address(Locale.ROOT);
            // Three decimals with Locale.ROOT give a stable line. For example, 49.2265, 16.5785
            // becomes "49.227 16.579".
            address.setAddressLine(0, String.format(Locale.ROOT, "%.3f %.3f", lat, lng));
            return Collections.singletonList(address);
        }
    }

    private final List<ShadowMediaPlayer> _players = new ArrayList<>();
    private MainActivity _main;
    private View _dash;

    @Before
    public void logInToTheDashboard()
    {
        // Every media source reports a 500 ms duration and no preparation delay, so sounds can be
        // prepared and played under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Shadows are kept in creation order, so index 0 is the first sound played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> _players.add(shadow));
        _main = logIn("john", "secret1");
        // The lookup works only if login left the main activity with the fragment added under
        // CAR_INFO.
        _dash = _main.getSupportFragmentManager().findFragmentByTag("CAR_INFO").getView();
        runUntil("the car shown", () -> CarDataController.getInstance().getActiveCar().getRealTimeData() != null);
    }

    /**
     * The car keeps only states newer than those it has, by the second: a change waits until the
     * clocks that date it, the test thread's (Robolectric's) and the server threads' (the wall
     * clock), are both past the last change.
     */
    private static void nextSecond()
    {
        // statesTime is the second of the last change on the server; the wait ends only when both
        // clocks are strictly past it.
        int last = _server.unit(FABIA).statesTime;
        runUntil("the next second", () -> Model.now() > last && Instant.now().getEpochSecond() - EPOCH_2008 > last);
    }

    private static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Ends a pull on the layout: it calls its refresh listener once the spinner has settled. */
    private static void pullToRefresh(View layout) throws Exception
    {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void theDashboardShowsTheActiveCarAndWhatThePushesBring() throws Exception
    {
        assertEquals(63, _server.lastRequest(14)[4]);
        runUntil("the address", () -> text(_dash, R.id.textAddress).equals("49.227 16.579"));
        // The address is also cached in the database under the unrounded position.
        assertEquals("49.227 16.579", MainDBAdapter.getInstance().getAddress(49.2265, 16.5785).getAddress());
        assertEquals("12.7 V", text(_dash.findViewById(R.id.layoutVoltage), R.id.btn));
        View alarm = _dash.findViewById(R.id.cbAlarm);
        View lights = _dash.findViewById(R.id.imgCarLights);
        assertFalse(alarm.isSelected() || alarm.isActivated());
        boolean raised = false;
        try
        {
            nextSecond();
            // This state set is the one the wait below reads as the alarm going off; finally
            // writes the quiet set back.
            _server.setStates(FABIA, 0, 0x10, 2, 0x43, 0);
            runUntil("the alarm going off", () -> alarm.isSelected() && alarm.isActivated());
            assertEquals(View.VISIBLE, lights.getVisibility());
            assertEquals(Animation.INFINITE, lights.getAnimation().getRepeatCount());

            nextSecond();
            _server.raiseEvent(FABIA, 2);
            // raised makes finally remove the added event only if it was actually added, and then
            // only the last one.
            raised = true;
            // The data-request count taken before the pull shows that the refresh asked the
            // server.
            int data = _server.requestCount(44);
            pullToRefresh(_dash);
            runUntil("the new events banner", () -> text(_dash, R.id.textMessage).equals("New events: 1"));
            assertTrue(_server.requestCount(44) > data);
        }
        finally
        {
            // The restore also waits for the next second; otherwise the app would drop the quiet
            // states as not newer.
            nextSecond();
            _server.setStates(FABIA, 0, 0, 2, 0x41, 0);
            if (raised)
            {
                List<?> events = _server.unit(FABIA).eventList;
                events.remove(events.size() - 1);
            }
        }
        // This wait, placed after finally, shows that the restored states reached the dashboard.
        runUntil("the alarm off", () -> !alarm.isSelected() && !alarm.isActivated());

        // the answer to a blink command plays the blink sound (nothing in the app sends it yet)
        CarDataController.getInstance().getDataServer().blinkLamps(102);
        runUntil("the blink sound", () -> !_players.isEmpty());
        assertEquals(R.raw.blinking_lights, _players.get(0).getSourceResId());
    }

    @Test
    public void theDashboardGetsTheLiveStatesAgainAfterAReconnect()
    {
        // Session restores are counted before the drop so the wait ends on the restore that
        // follows the reconnect.
        int restores = _server.requestCount(43);
        _server.dropConnections();
        // All but the last 2000 ms of the retry delay are skipped; runUntil waits through the
        // rest.
        runFor(_main.getResources().getInteger(R.integer.socket_retry_delay) - 2000);
        runUntil("the session restored", () -> _server.requestCount(43) > restores);
        // the status banner settles first: its layout changes refresh the car on their own
        runFor(3000);
        View alarm = _dash.findViewById(R.id.cbAlarm);
        try
        {
            nextSecond();
            _server.setStates(FABIA, 0, 0x10, 2, 0x43, 0);
            runUntil("the alarm going off", () -> alarm.isSelected() && alarm.isActivated());
        }
        finally
        {
            nextSecond();
            _server.setStates(FABIA, 0, 0, 2, 0x41, 0);
        }
    }

    @Test
    public void anotherCarStartsFromAnEmptyDashboard()
    {
        // The first car's address is awaited so its lookup has finished before the switch.
        runUntil("the address", () -> text(_dash, R.id.textAddress).equals("49.227 16.579"));
        CarDataController.getInstance().setActiveCar(101);
        // Idling the main looper runs the switch's UI updates before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        // the Octavia's address is still being looked up: the Fabia's is gone
        assertEquals("", text(_dash, R.id.textAddress));
        runUntil("the Octavia's address", () -> text(_dash, R.id.textAddress).equals("50.076 14.438"));
        // the Fabia's lookups still queued answer last: they are not the Octavia's
        runFor(1500);
        assertEquals("50.076 14.438", text(_dash, R.id.textAddress));
        assertTrue(_dash.findViewById(R.id.btnMoreInfo).isShown());
    }

    @Test
    public void aBannerHiddenWithItsMessageOpenStaysHidden()
    {
        MessageLayout banner = _dash.findViewById(R.id.layoutMessage);
        banner.setText(MessageLayout.TYPE.ERROR, "New events: 1");
        runFor(500);
        // The second clear hits a banner that is already hidden; for the next 1000 ms it must stay
        // GONE.
        banner.clear(false);
        runUntil("the banner hidden", () -> banner.getVisibility() == View.GONE);
        banner.clear(false);
        runFor(1000);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void moreInfoShowsTheCarDetails()
    {
        _dash.findViewById(R.id.btnMoreInfo).performClick();
        View info = shadowOf(app()).getLatestPopupWindow().getContentView();
        // The details load asynchronously; the hidden progress bar marks them as filled in.
        runUntil("the details", () -> info.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("License plate: 2BC 6789", text(info, R.id.textLicensePlate));
        assertEquals("Model: Skoda Fabia", text(info, R.id.textModel));
        assertEquals("Color: Red", text(info, R.id.textColor));
        assertEquals("Year: 2014", text(info, R.id.textYear));
        assertEquals("Engine: Petrol", text(info, R.id.textEngine));
        assertEquals("IMEI: " + FABIA, text(info, R.id.textImei));
        assertEquals("GPS satellites: 7", text(info, R.id.textGpsSatellites));
    }

    @Test
    public void theVirtualAlarmAsksSendsSetExtraAndShowsTheStateTheServerBrings() throws Exception
    {
        View virtualAlarm = _dash.findViewById(R.id.layoutVirtualAlarm);
        try
        {
            nextSecond();
            // These states enable the virtual alarm control, which is awaited below.
            _server.setStates(FABIA, 0, 0, 2, 0x51, 0);
            runUntil("the virtual alarm enabled", virtualAlarm::isEnabled);

            _dash.findViewById(R.id.btnVirtualAlarm).performClick();
            runFor(300);
            // The dialog is read twice, 300 ms apart. The message is checked first, and no sound
            // may play before the answer. The negative button is the one that sends the command.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Turn the virtual alarm on?", shadowOf(dialog).getMessage().toString());
            assertEquals(0, _players.size());
            runFor(300);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

            // The server marks the change in state slot 3. The request it received must start with
            // car id 102, and the turn-on sound must be the first sound played.
            runUntil("the server switching it on", () -> _server.unit(FABIA).states[3] == 0x71);
            runUntil("the virtual alarm on", virtualAlarm::isSelected);
            assertArrayEquals(new byte[]{102, 0, 0, 0, 5, 1}, _server.lastRequest(17));
            assertEquals(R.raw.turn_on_sound, _players.get(0).getSourceResId());
        }
        finally
        {
            _server.setStates(FABIA, 0, 0, 2, 0x41, 0);
        }
    }
}
