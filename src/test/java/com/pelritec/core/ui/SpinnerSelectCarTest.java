/*
 * Drives the car selector of MainActivity under Robolectric against the test server that AppRun
 * provides, with the geocoder shadowed by CarInfoFragmentTest's answering one. Each test logs in,
 * opens the selector popup, types into its edit text and waits with runUntil for the RecyclerView
 * inside to settle. It then checks the selector label, the main fragment's address text, the
 * active car and the requests the server recorded. The first test expects no new search request
 * while it filters. After setUserCarsCount(25) and a newly built activity, the adapter is a
 * CarListAutocompleteAdapter and a search does go out. The last test runs that adapter's filter on
 * a thread of its own.
 */
package com.pelritec.core.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelritec.core.AppRun;
import com.pelritec.core.R;
import com.pelritec.core.android.activity.MainActivity;
import com.pelritec.core.android.adapter.carlist.CarListAutocompleteAdapter;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.fragment.CarInfoFragmentTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@Config(shadows = CarInfoFragmentTest.AnsweringGeocoder.class)
public class SpinnerSelectCarTest extends AppRun
{
    /**
     * Reads the text of the view with this id under root. A view of another kind fails the cast,
     * and a missing id ends in a NullPointerException.
     */
    private static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the selector, types the query and picks the first car listed once the list is down to one. */
    private static void choose(MainActivity main, String query)
    {
        main.findViewById(R.id.spinnerSelectCar).performClick();
        // The click must come first: Robolectric's latest popup window is taken to be the selector
        // that the click opened.
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        RecyclerView list = popup.findViewById(R.id.listView);
        ((EditText) popup.findViewById(R.id.editText)).setText(query);
        // Both counts are awaited because the adapter can already hold one item before the
        // RecyclerView has laid out a child; getChildAt(0) would then give null.
        runUntil("the list filtered", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        // Clicking the only child picks the car, so the query must match exactly one car or the
        // wait above is never met.
        list.getChildAt(0).performClick();
    }

    @Test
    public void choosingACarFromTheLocallyFilteredListShowsItEverywhere()
    {
        // Right after this login the selector shows the Fabia, as the next assertion expects.
        MainActivity main = logIn("john", "secret1");
        View spinner = main.findViewById(R.id.spinnerSelectCar);
        assertEquals("Fabia", text(spinner, R.id.textName));
        // The count is taken before any typing, so the assertion after the choice can show that
        // local filtering added no request of this kind.
        int searches = _server.requestCount(46);

        // a query that matches nothing lists no car, and the selector stays usable
        spinner.performClick();
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        RecyclerView list = popup.findViewById(R.id.listView);
        // Two children means both of the user's cars are listed before any query.
        runUntil("the cars listed", () -> list.getChildCount() == 2);
        ((EditText) popup.findViewById(R.id.editText)).setText("qq");
        // The wait needs both the adapter and the laid-out view to be empty.
        runUntil("no car listed", () -> list.getAdapter().getItemCount() == 0 && list.getChildCount() == 0);
        // a swipe on the empty list ends in the idle scroll state, which refreshes the visible cars
        long time = SystemClock.uptimeMillis();
        // A down at y 10, a move to y 210 and an up within 100 ms make a drag far past the touch
        // slop, so the list scrolls and then returns to idle.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 10, 210, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10, 210, 0));
        // Runs the loopers long enough for the idle scroll state and its refresh to be handled
        // before the next query.
        runFor(300);
        // Lower-case oct must still narrow the list to the Octavia alone.
        choose(main, "oct");
        // The wait ends only once the main fragment shows the Octavia's address, that is, once the
        // change of car has reached the dashboard.
        runUntil("the dashboard on the Octavia", () -> text(main.findViewById(R.id.mainFragment), R.id.textAddress).equals("50.076 14.438"));
        assertEquals(searches, _server.requestCount(46));
        assertEquals("Octavia", text(spinner, R.id.textName));
        // 101 is the chosen Octavia's id. The last request of kind 44 must be exactly these four
        // bytes, the first of them that id.
        assertEquals(101, CarDataController.getInstance().getActiveCar().getId());
        assertArrayEquals(new byte[]{101, 0, 0, 0}, _server.lastRequest(44));
    }

    @Test
    public void withMoreCarsThanCachedTheServerIsSearchedAndTheChosenCarShown()
    {
        logIn("john", "secret1");
        // The count is raised before the activity is built, and the next assertion expects the
        // server-searching adapter as a result.
        CarDataController.getInstance().setUserCarsCount(25);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getCarListAdapter() instanceof CarListAutocompleteAdapter);
        // Waiting for the Fabia's address lets the new activity finish loading before the search
        // count is taken.
        runUntil("the dashboard on the Fabia", () -> text(main.findViewById(R.id.mainFragment), R.id.textAddress).equals("49.227 16.579"));
        int searches = _server.requestCount(46);

        choose(main, "Oc");
        // Exactly one search for the two-character query Oc.
        assertEquals(searches + 1, _server.requestCount(46));
        byte[] search = _server.lastRequest(46);
        // Only the first four bytes are compared: 2 and 0, then the typed characters.
        assertArrayEquals(new byte[]{2, 0, 'O', 'c'}, Arrays.copyOf(search, 4));
        runUntil("the dashboard on the Octavia", () -> text(main.findViewById(R.id.mainFragment), R.id.textAddress).equals("50.076 14.438"));
        assertEquals("Octavia", text(main.findViewById(R.id.spinnerSelectCar), R.id.textName));
    }

    /**
     * Finds the edit text through the list's parent, so it relies on both sitting directly in the
     * same ViewGroup, as they do in the selector popup.
     */
    private static void type(RecyclerView list, String query)
    {
        ((EditText) ((View) list.getParent()).findViewById(R.id.editText)).setText(query);
    }

    @Test
    public void theFooterAfterTheCarsLeavesWithAQueryAndComesBackOnce()
    {
        // more cars than are cached: the selector searches the server, and its list ends in a footer
        logIn("john", "secret1");
        CarDataController.getInstance().setUserCarsCount(25);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> changes = new ArrayList<>();
        // Records only insertions and removals, by start position; any other kind of adapter
        // notification leaves no entry.
        main.getCarListAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onItemRangeInserted(int start, int count)
            {
                changes.add("+" + start);
            }

            @Override
            public void onItemRangeRemoved(int start, int count)
            {
                changes.add("-" + start);
            }
        });
        main.findViewById(R.id.spinnerSelectCar).performClick();
        RecyclerView list = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        // Three items: the two cars with the footer after them at position 2.
        runUntil("the cars and the footer", () -> list.getAdapter().getItemCount() == 3);
        // "O" is too short to search: both cars stay, without the footer
        type(list, "O");
        // The footer's removal at position 2 is recorded as -2.
        runUntil("the footer gone", () -> list.getAdapter().getItemCount() == 2);
        type(list, "Oc");
        // One item: the car the server search found, with no footer.
        runUntil("the car searched", () -> list.getAdapter().getItemCount() == 1);
        type(list, "");
        // Clearing the query brings back both cars and the footer, which is recorded as +2.
        runUntil("the footer back", () -> list.getAdapter().getItemCount() == 3);
        // Exactly one removal and one insertion, both at position 2: the footer left once and came
        // back once.
        assertEquals("[-2, +2]", changes.toString());
    }

    @Test
    public void aSearchRefusedOrNotSentStillEndsTheFiltering() throws Exception
    {
        logIn("john", "secret1");
        // A new adapter, not the activity's, so its filter runs with no list attached.
        CarListAutocompleteAdapter adapter = new CarListAutocompleteAdapter(app());
        // the server forgot the session: the search is refused, and the connection ends with it
        _server.dropSessions("john");
        assertFilteredToNoCar(adapter, "Oc");
        // Lets the refused search and the end of the connection be handled before the next query.
        runFor(1000);
        // until the next attempt to connect, a search is not sent
        assertFilteredToNoCar(adapter, "Fa");
    }

    /** Filters on a thread of its own, as the platform does, and waits for it to end. */
    private static void assertFilteredToNoCar(CarListAutocompleteAdapter adapter, String query) throws InterruptedException
    {
        // Each call builds a new thread, and the filter has to finish on it within the join below.
        Filter filter = adapter.getFilter();
        Thread filtering = new Thread(() -> filter.filter(query));
        // A daemon thread, so a filter that never returns cannot keep the JVM running after the
        // test fails.
        filtering.setDaemon(true);
        filtering.start();
        // join gives up after 5000 ms, and the isAlive check turns a filter that hangs into a
        // failure instead of a test that hangs.
        filtering.join(5000);
        assertFalse("the filtering still waits", filtering.isAlive());
        // Whether refused or not sent, the search must leave the adapter with no item.
        assertEquals(0, adapter.getItemCount());
    }
}
