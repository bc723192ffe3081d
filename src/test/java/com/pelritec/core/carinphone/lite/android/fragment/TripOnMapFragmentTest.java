/*
 * Checks the trip map screens against Fabia's recorded points on the test server: the route and
 * its event markers for a picked range, the speed chart with its limit line and the map marker a
 * chart tap places, the single-trip view opened from a trip row, and the history opened from the
 * car map. Route requests are request 32, read with TripListFragmentTest's helpers. The GoogleMap
 * is taken from MapFragment's private _map field once the shown fragment is a MapFragment with
 * that field set, and points builds the expected route from the server's points in a time window.
 */
package com.pelritec.core.carinphone.lite.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelritec.core.AppRun;
import com.pelritec.core.R;
import com.pelritec.core.android.activity.MainActivity;
import com.pelritec.core.android.fragment.MapFragment;
import com.pelritec.core.android.helper.TripDataHelper;
import com.pelritec.core.android.holder.TripDataHolder;
import com.pelritec.core.android.holder.TripPointHolder;
import com.pelritec.core.tools.DateUtils;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

import standin.Model;

public class TripOnMapFragmentTest extends AppRun
{
    /**
     * Server unit id of car 102.
     */
    private static final String FABIA = "356938035643817";

    @Test
    public void tripsOnMapDrawsTheRouteAndItsEventsAndTheSpeedChartPointsTheMap() throws Exception
    {
        // The limit is written before login, and commit writes it synchronously, so the chart's
        // limit line reads 90.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("speedLimitPref", "90").commit();
        MainActivity main = logIn("john", "secret1");
        shadowOf(main).clickMenuItem(R.id.menuItemTripsOnMap);
        // The map must be ready before a range is picked.
        GoogleMap map = map(main);
        View view = TripListFragmentTest.current(main).getView();
        int sent = _server.requestCount(32);
        Calendar start = TripListFragmentTest.minutesAgo(60 * 60);
        Calendar end = TripListFragmentTest.minutesAgo(24 * 60);
        TripListFragmentTest.pickRange(main, view, start, end);
        runUntil("the route", () -> _server.requestCount(32) > sent && map.getPolylines().size() == 1);
        TripListFragmentTest.assertRequest(32, 102, start.getTimeInMillis(), end.getTimeInMillis() + 59000);
        // The route must hold every recorded point in the requested window, in order, and nothing
        // else.
        assertEquals(points(start.getTimeInMillis(), end.getTimeInMillis() + 59000), map.getPolylines().get(0).getPoints());

        // Fabia parked, filled up, sped to 122 km/h and raised an alarm in this range.
        List<String> titles = new ArrayList<>();
        // Each marker's info window is opened in turn to collect its title.
        for (Marker marker : map.getMarkers())
        {
            map.performMarkerClick(marker);
            String title = TripListFragmentTest.text(map.getInfoWindowView(), R.id.textTitle);
            titles.add(title);
            if (title.equals(app().getString(R.string.event_overspeed)))
                assertEquals("122 km/h", TripListFragmentTest.text(map.getInfoWindowView(), R.id.textAdditional));
        }
        // Start, end, stop, fill-up, overspeed and alarm must each appear among the titles;
        // further markers are allowed.
        for (int title : new int[] {R.string.start, R.string.end, R.string.label_trip_duration_stopped, R.string.label_fuel_added, R.string.event_overspeed, R.string.event_alarm_activated})
            assertTrue(app().getString(title), titles.contains(app().getString(title)));

        // The speed chart, with the speed limit line; a tap on it puts the target on the map.
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.menuItemShowChartSpeed, 0);
        LineChart chart = view.findViewById(R.id.chart1);
        // A nonzero height shows the chart has been laid out, which the touch below needs in order
        // to land on it.
        runUntil("the chart", () -> chart.getHeight() > 0 && chart.getData() != null && chart.getData().getDataSetCount() == 1);
        assertEquals(90f, chart.getAxisLeft().getLimitLines().get(0).getLimit(), 0f);
        int markers = map.getMarkers().size();
        long time = SystemClock.uptimeMillis();
        // A down and an up at the chart's centre, at the same time, make a tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, chart.getWidth() / 2f, chart.getHeight() / 2f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, chart.getWidth() / 2f, chart.getHeight() / 2f, 0));
        // The tap adds exactly one marker, appended last, so it sits at the old count's index.
        assertEquals(markers + 1, map.getMarkers().size());
        Marker target = map.getMarkers().get(markers);
        // The target is drawn above the other markers, lies on a route point, and the camera
        // centres on it.
        assertEquals(1000f, target.getZIndex(), 0f);
        assertTrue(map.getPolylines().get(0).getPoints().contains(target.getPosition()));
        assertEquals(target.getPosition(), map.getCameraPosition().target);

        // The map hides while the chart shows; the chart, then alone, stays.
        menu.performIdentifierAction(R.id.menuItemShowMap, 0);
        // The map toggle hides the map while the chart shows.
        runUntil("the map hidden", () -> view.findViewById(R.id.layoutMap).getVisibility() == View.GONE);
        menu.performIdentifierAction(R.id.menuItemShowChartSpeed, 0);
        // A second chart toggle, with the chart then showing alone, must leave it shown.
        runFor(1000);
        assertEquals(View.VISIBLE, view.findViewById(R.id.layoutChart).getVisibility());
    }

    @Test
    public void theSpeedChartKeepsAStopBetweenMovesOnce()
    {
        // Moving, stopped, moving: with a single stop between moves, the chart values must equal
        // the points unchanged.
        TripDataHolder trip = new TripDataHolder(102);
        for (int speed : new int[] {10, 0, 20})
        {
            TripPointHolder point = new TripPointHolder();
            point.setSpeed(speed);
            trip.getPoints().add(point);
        }
        assertEquals(trip.getPoints(), new TripDataHelper(trip).getChartValues());
    }

    @Test
    public void aTripsMapButtonShowsThatTripOnly() throws Exception
    {
        MainActivity main = logIn("john", "secret1");
        shadowOf(main).clickMenuItem(R.id.menuItemTrips);
        runUntil("the trip list", () -> TripListFragmentTest.current(main) instanceof TripListFragment);
        View list = TripListFragmentTest.current(main).getView();
        int reports = _server.requestCount(28);
        // The same 60-to-24-hour range as in TripListFragmentTest, so the last day holds one trip.
        TripListFragmentTest.pickRange(main, list, TripListFragmentTest.minutesAgo(60 * 60), TripListFragmentTest.minutesAgo(24 * 60));
        RecyclerView days = list.findViewById(R.id.listView);
        runUntil("the days", () -> _server.requestCount(28) > reports && "16.2 km".equals(TripListFragmentTest.text(list, R.id.textDistance)) && days.getChildCount() > 1);
        View lastDay = days.getChildAt(days.getChildCount() - 1);
        lastDay.findViewById(R.id.relativeLayout1).performClick();
        RecyclerView trips = lastDay.findViewById(R.id.listView);
        runUntil("the trip", () -> trips.getChildCount() == 1);
        int sent = _server.requestCount(32);
        // The row's map button opens the map for that trip alone.
        trips.getChildAt(0).findViewById(R.id.btnMap).performClick();
        GoogleMap map = map(main);
        runUntil("the route", () -> _server.requestCount(32) > sent && map.getPolylines().size() == 1);

        // The window is the trip's own 21 minutes, and the date filter is off.
        ByteBuffer body = ByteBuffer.wrap(_server.lastRequest(32)).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        assertEquals(102, body.getInt());
        int from = body.getInt();
        int to = body.getInt();
        // The encoded times must be 1260 apart, the trip's 21 minutes in seconds.
        assertEquals(21 * 60, to - from);
        assertEquals(points(DateUtils.decodeDate(from).getTimestamp(), DateUtils.decodeDate(to).getTimestamp()), map.getPolylines().get(0).getPoints());
        View view = TripListFragmentTest.current(main).getView();
        // For a single trip the date filter and Back are hidden.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.btnSetCurrentDate).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.btnBack).getVisibility());
    }

    @Test
    public void theCarMapsHistoryShowsThatCarToday() throws Exception
    {
        MainActivity main = logIn("john", "secret1");
        main.findViewById(R.id.btnLocation).performClick();
        // The car map is found by its fragment tag.
        runUntil("the car map", () -> main.getSupportFragmentManager().findFragmentByTag("CAR_ON_MAP") != null);
        GoogleMap carMap = map(main);
        runUntil("the car", () -> carMap.getMarkers().size() == 1);
        int sent = _server.requestCount(32);
        // Clicking the info window opens a popup that holds the history button.
        carMap.performInfoWindowClick(carMap.getMarkers().get(0));
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnShowHistory).performClick();
        runUntil("the history", () -> TripListFragmentTest.current(main) instanceof TripOnMapFragment && _server.requestCount(32) > sent);

        // minutesAgo(0) with hour and minute set to 0 gives today's midnight, as seconds are
        // already cleared.
        Calendar today = TripListFragmentTest.minutesAgo(0);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        // A whole day runs from midnight to 23:59:59, 86399000 ms later.
        TripListFragmentTest.assertRequest(32, 102, today.getTimeInMillis(), today.getTimeInMillis() + 86399000);
        View view = TripListFragmentTest.current(main).getView();
        // Unlike the single-trip view, the history keeps the date filter.
        assertEquals(View.VISIBLE, view.findViewById(R.id.btnSetCurrentDate).getVisibility());
    }

    /** Fabia's recorded positions from one time to another, as the route should run. */
    private static List<LatLng> points(long from, long to)
    {
        List<LatLng> points = new ArrayList<>();
        for (Model.Point point : _server.unit(FABIA).points)
        {
            // Both ends are inclusive and compared in the encoded form; the coordinates are cast
            // to float before LatLng takes them, and the route must match those values exactly.
            if (point.time >= DateUtils.encodeDate(from) && point.time <= DateUtils.encodeDate(to))
                points.add(new LatLng((float) point.lat, (float) point.lng));
        }
        return points;
    }

    /** The map of the screen shown, once it is ready. */
    private static GoogleMap map(MainActivity main) throws Exception
    {
        // MapFragment keeps its GoogleMap in a private field, so reflection reads it from
        // whichever MapFragment is shown.
        Field field = MapFragment.class.getDeclaredField("_map");
        field.setAccessible(true);
        // Ready means the shown fragment is a MapFragment and its map field is set.
        runUntil("the map", () -> TripListFragmentTest.current(main) instanceof MapFragment && mapOf(field, main) != null);
        return mapOf(field, main);
    }

    private static GoogleMap mapOf(Field field, MainActivity main)
    {
        try
        {
            return (GoogleMap) field.get(TripListFragmentTest.current(main));
        }
        catch (IllegalAccessException e)
        {
            // Wrapped unchecked so that the call can sit inside the runUntil lambda.
            throw new RuntimeException(e);
        }
    }
}
