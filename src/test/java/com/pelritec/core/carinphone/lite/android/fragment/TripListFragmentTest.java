/*
 * Checks TripListFragment, the trip report screen, against the test server's recorded trips for
 * car 102: the day filter and Back, the custom range picker, per-day totals and a day's trips,
 * TripListAdapter's address lookup on a rebound row, and how an answer reaches the list through
 * the UI thread. Each report is a request 28 whose body the test reads as little-endian car id,
 * from and to in the DateUtils encoding. The static helpers pickRange, minutesAgo, assertRequest,
 * text and current are shared with TripOnMapFragmentTest, which drives the same range picker for
 * its request 32.
 */
package com.pelritec.core.carinphone.lite.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelritec.core.AppRun;
import com.pelritec.core.FactoryCreator;
import com.pelritec.core.R;
import com.pelritec.core.android.activity.MainActivity;
import com.pelritec.core.android.adapter.TripListAdapter;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.fragment.CarInfoFragmentTest;
import com.pelritec.core.android.holder.LocationHolder;
import com.pelritec.core.android.holder.TripHolder;
import com.pelritec.core.tools.AddressResolver;
import com.pelritec.core.tools.DateUtils;
import com.prilevel.androidtools.holder.DateTimeHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import elrilin.datetimerangepicker.DateTimeRangePickerActivity;
import standin.Model;

public class TripListFragmentTest extends AppRun
{
    @Test
    public void theTripsMenuListsTheDaysOfTheFilterAndADayOpensToItsTrips()
    {
        MainActivity main = logIn("john", "secret1");
        // Fabia (102) is the car the app makes active; its recorded trips give the figures below.
        assertEquals(102, CarDataController.getInstance().getActiveCar().getId());
        // Counting requests before each action lets every wait match exactly one new report.
        int sent = _server.requestCount(28);
        shadowOf(main).clickMenuItem(R.id.menuItemTrips);
        // Waits both for the fragment swap and for exactly one new report, today's.
        runUntil("today's report", () -> current(main) instanceof TripListFragment && _server.requestCount(28) == sent + 1);
        View view = current(main).getView();
        Calendar day = Calendar.getInstance();
        // %tF prints the date as yyyy-MM-dd, the form of the date label.
        assertEquals(String.format("%tF", day), text(view, R.id.textDate));
        // A day's report runs from 00:00:00 to 23:59:59 of that day.
        assertRequest(102, day(day, 0, 0, 0), day(day, 23, 59, 59));

        // Back steps to yesterday, and Next is offered again.
        view.findViewById(R.id.btnBack).performClick();
        runUntil("yesterday's report", () -> _server.requestCount(28) == sent + 2);
        // The calendar is moved back a day to match the fragment before the label and the request
        // are checked.
        day.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(String.format("%tF", day), text(view, R.id.textDate));
        assertRequest(102, day(day, 0, 0, 0), day(day, 23, 59, 59));
        assertEquals(View.VISIBLE, view.findViewById(R.id.btnNext).getVisibility());

        // A picker left with Back changes nothing.
        view.findViewById(R.id.btnSetCurrentDate).performClick();
        // The filter opens as a popup window, and its custom button starts the range picker for a
        // result.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnFilterCustom).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<DateTimeRangePickerActivity> picker = Robolectric.buildActivity(DateTimeRangePickerActivity.class, started.intent).setup();
        // The picker's result after Back is handed back unchanged; the count below proves that no
        // new report was sent.
        picker.get().onBackPressed();
        shadowOf(main).receiveResult(started.intent, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        runFor(500);
        assertEquals(sent + 2, _server.requestCount(28));

        // From 60 to 24 hours ago: Fabia's first three trips, the last alone on its day.
        Calendar start = minutesAgo(60 * 60);
        Calendar end = minutesAgo(24 * 60);
        pickRange(main, view, start, end);
        runUntil("the range's report", () -> _server.requestCount(28) == sent + 3);
        // The end is picked to the minute, so the request runs to that minute's last second: end +
        // 59000 ms.
        assertRequest(102, start.getTimeInMillis(), end.getTimeInMillis() + 59000);
        // The header shows the range start as date, 12-hour hour, minute and AM/PM.
        assertEquals(String.format("%tF %<tl:%<tM %<Tp", start), text(view, R.id.textWeekName));
        RecyclerView days = view.findViewById(R.id.listView);
        // The totals over the range come first; more than one child shows the days have been
        // bound.
        runUntil("the totals", () -> "01:07:00".equals(text(view, R.id.textTime)) && days.getChildCount() > 1);
        assertEquals("16.2 km", text(view, R.id.textDistance));
        // The last row is the range's last day, which holds a single trip.
        View lastDay = days.getChildAt(days.getChildCount() - 1);
        assertEquals("00:21:00", text(lastDay, R.id.textTime));
        assertEquals("4.1 km", text(lastDay, R.id.textDistance));

        // A click on the day's header opens that day's own trip list.
        lastDay.findViewById(R.id.relativeLayout1).performClick();
        RecyclerView trips = lastDay.findViewById(R.id.listView);
        runUntil("the day's trips", () -> trips.getVisibility() == View.VISIBLE && trips.getChildCount() == 1);
        View trip = trips.getChildAt(0);
        assertEquals("00:21:00", text(trip, R.id.textDuration));
        assertEquals("00:19:00", text(trip, R.id.textDurationDriving));
        assertEquals("00:02:00", text(trip, R.id.textDurationStopped));
        assertEquals("4.1 km", text(trip, R.id.textDistance));
        String noAddress = app().getString(R.string.label_no_address);
        // Both addresses must settle on the no-address label, since this test uses no answering
        // geocoder shadow.
        runUntil("the addresses", () -> noAddress.equals(text(trip, R.id.textAddressDeparture)) && noAddress.equals(text(trip, R.id.textAddressDestination)));
        // It leaves from the point before the first move in the last four hours of the range.
        Model.Point previous = null, departure = null;
        for (Model.Point point : _server.unit("356938035643817").points)
        {
            // Once departure is set the null check stays false, so later moves cannot change it.
            if (departure == null && point.speed > 0 && point.time > DateUtils.encodeDate(minutesAgo(28 * 60).getTimeInMillis()))
                departure = previous;
            previous = point;
        }
        // Only the clock time is compared, in the same 12-hour form the row uses.
        assertEquals(String.format("%tl:%<tM %<Tp", DateUtils.decodeDate(departure.time).getDate()), text(trip, R.id.textTimeDeparture));
    }

    /**
     * Binds one row to a trip and then at once to another while the first trip's lookups are still
     * pending; the row must end with the second trip's coordinates, not the first trip's late
     * answers.
     */
    @Test
    @Config(shadows = CarInfoFragmentTest.AnsweringGeocoder.class)
    public void aTripRowReboundWhileItsAddressesAreLookedUpShowsTheNewTripsAddresses()
    {
        MainActivity main = logIn("john", "secret1");
        AddressResolver resolver = new AddressResolver();
        // Started here and stopped after the wait, so its lookups run during runFor.
        resolver.start();
        List<TripHolder> trips = Arrays.asList(trip(50.1, 14.4, 50.2, 14.5), trip(49.1, 16.5, 49.2, 16.6));
        RecyclerView.Adapter adapter = FactoryCreator.getFactory(TripListAdapter.class, main, trips, resolver);
        // A bare FrameLayout serves as the parent, with view type 0.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(main), 0);
        adapter.bindViewHolder(row, 0);
        // Rebinding the same holder before any answer arrives is the case under test.
        adapter.bindViewHolder(row, 1);
        runFor(1000);
        resolver.stop();
        assertEquals("49.100 16.500", text(row.itemView, R.id.textAddressDeparture));
        assertEquals("49.200 16.600", text(row.itemView, R.id.textAddressDestination));
    }

    private static TripHolder trip(double latFrom, double lngFrom, double latTo, double lngTo)
    {
        // Sets only the dates and the two end locations, which is all the adapter is asked to
        // bind; the dates are empty holders.
        TripHolder trip = new TripHolder();
        trip.setDateFrom(new DateTimeHolder());
        trip.setDateTo(new DateTimeHolder());
        trip.setLocationFrom(new LocationHolder(latFrom, lngFrom, 0, new DateTimeHolder()));
        trip.setLocationTo(new LocationHolder(latTo, lngTo, 0, new DateTimeHolder()));
        return trip;
    }

    @Test
    public void anAnswerReachesTheListOnTheUiThreadAndAnotherCarEmptiesIt() throws Exception
    {
        MainActivity main = logIn("john", "secret1");
        int sent = _server.requestCount(28);
        shadowOf(main).clickMenuItem(R.id.menuItemTrips);
        runUntil("today's report", () -> current(main) instanceof TripListFragment && _server.requestCount(28) == sent + 1);
        runFor(500);
        View view = current(main).getView();
        RecyclerView days = view.findViewById(R.id.listView);
        // The day count before the range, compared again after the answer has arrived.
        int today = days.getAdapter().getItemCount();

        // The UI thread runs no task while the answer comes in: the list it reads stays as it was.
        pickRange(main, view, minutesAgo(60 * 60), minutesAgo(24 * 60));
        View progress = main.findViewById(R.id.progressBar);
        // Steps the main looper one task at a time, at most 100 tasks, and only until the progress
        // bar shows, so the request goes out but nothing further runs on the UI thread.
        for (int task = 0; task < 100 && progress.getVisibility() != View.VISIBLE; task++)
        {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Waits in real time, at most 100 × 50 ms = 5 s, for the server to receive the range
        // request while the UI thread stays idle.
        for (int wait = 0; wait < 100 && _server.requestCount(28) == sent + 1; wait++)
        {
            Thread.sleep(50);
        }
        // The extra half second lets the answer arrive; since no UI task has run, the adapter must
        // still hold today's count.
        Thread.sleep(500);
        assertEquals(today, days.getAdapter().getItemCount());
        // Once the looper runs again, the answer's days reach the list.
        runUntil("the range's days", () -> days.getChildCount() > 1);

        // Offline, another car empties the list at once.
        _server.dropConnections();
        runUntil("the connection lost", () -> !main.getTcpClient().isConnected());
        // The active car is switched directly, not through the UI.
        CarDataController.getInstance().setActiveCar(101);
        runFor(300);
        // 0.0 km shows that the totals are reset along with the list.
        assertEquals(View.GONE, days.getVisibility());
        assertEquals("0.0 km", text(view, R.id.textDistance));
    }

    /** Picks the range in DateTimeRangePickerActivity, opened from the filter, and hands its result back. */
    static void pickRange(MainActivity main, View view, Calendar start, Calendar end)
    {
        view.findViewById(R.id.btnSetCurrentDate).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnFilterCustom).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The picker is built from the intent MainActivity started, as the system would build it.
        DateTimeRangePickerActivity picker = Robolectric.buildActivity(DateTimeRangePickerActivity.class, started.intent).setup().get();
        pick(picker.findViewById(R.id.textRangeStart), start);
        pick(picker.findViewById(R.id.textRangeEnd), end);
        picker.findViewById(R.id.btnRangeDone).performClick();
        // Only an OK result carries a range; the result is delivered back to MainActivity by hand.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private static void pick(View row, Calendar value)
    {
        // A click on the row opens a date dialog, and its OK then opens a time dialog.
        row.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from 0, which is what DatePickerDialog expects too.
        date.updateDate(value.get(Calendar.YEAR), value.get(Calendar.MONTH), value.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialogs' buttons answer through the main looper.
        runFor(100);
        // The time dialog is the latest dialog once the date dialog's OK has run.
        AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker timePicker = time.findViewById(R.id.timePicker);
        timePicker.setCurrentHour(value.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(value.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(100);
    }

    /** Now less the minutes, to the whole minute. */
    static Calendar minutesAgo(int minutes)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, -minutes);
        // Seconds and milliseconds are cleared because the picker sets only hours and minutes;
        // 10:37:42 less 60 minutes, for example, gives 09:37:00.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static long day(Calendar day, int hour, int minute, int second)
    {
        // Cloned so that the caller's calendar keeps its own time.
        Calendar calendar = (Calendar) day.clone();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, minute, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The last request of the id (28 or 32): car, from and to. */
    static ByteBuffer assertRequest(int requestId, int carId, long from, long to)
    {
        // Fields are read in order: car id, then encoded from, then encoded to; the buffer is
        // returned positioned after them.
        ByteBuffer body = ByteBuffer.wrap(_server.lastRequest(requestId)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(carId, body.getInt());
        assertEquals(DateUtils.encodeDate(from), body.getInt());
        assertEquals(DateUtils.encodeDate(to), body.getInt());
        return body;
    }

    private static void assertRequest(int carId, long from, long to)
    {
        // The trip report's request id.
        assertRequest(28, carId, from, to);
    }

    static String text(View parent, int id)
    {
        // Casts without a check, so the id must name a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static Fragment current(MainActivity main)
    {
        // The fragment in the main container, whichever screen is shown.
        return main.getSupportFragmentManager().findFragmentById(com.prilevel.androidtools.R.id.mainFragment);
    }
}
