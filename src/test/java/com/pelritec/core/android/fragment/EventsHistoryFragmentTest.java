package com.pelritec.core.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;
import com.pelritec.core.AppRun;
import com.pelritec.core.R;
import com.pelritec.core.android.activity.MainActivity;
import com.pelritec.core.android.adapter.EventListAdapter;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.controller.preferences.PreferencesController;
import com.pelritec.core.android.holder.EventHolder;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.android.service.FirebaseMessagingService;
import com.pelritec.core.tools.DateUtils;
import com.prilevel.androidtools.controller.FragmentController;
import com.prilevel.androidtools.holder.DateTimeHolder;
import com.prilevel.androidtools.holder.MenuItemHolder;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Model;

public class EventsHistoryFragmentTest extends AppRun
{
    private static final String OCTAVIA = "356938035643809";
    private static final String FABIA = "356938035643817";

    @Test
    public void bannerOpensTheCarsEventsNewestFirstFilteredByTypeAndLeavingMarksThemSeen()
    {
        MainActivity main = logIn("john", "secret1");
        CarDataHolder fabia = CarDataController.getInstance().getActiveCar();
        // The active car after login must be 102, the id pushEvent sends with Fabia's unit.
        assertEquals(102, fabia.getId());
        pushEvent(FABIA, 102);
        runUntil("the new event counted", () -> fabia.getEventCount() == 1);
        TextView banner = main.findViewById(R.id.textMessage);
        runUntil("the banner", () -> banner.isShown());
        // The banner uses the plural count string, filled here with 1.
        assertEquals(main.getString(R.string.msg_new_events_count, 1), banner.getText().toString());

        main.findViewById(R.id.btnMessage).performClick();
        runUntil("the events screen", () -> main.findViewById(R.id.listEvents) != null);
        RecyclerView list = main.findViewById(R.id.listEvents);
        // The server's list is read after the push, so its size already includes the new event.
        int events = _server.unit(FABIA).eventList.size();
        runUntil("the events listed", () -> list.getAdapter().getItemCount() == events);
        // Waits for the rows to be laid out before child views are read.
        runFor(300);
        // newest first: the pushed event (connection established, a warning) tops the list
        assertEquals(main.getString(R.string.event_connection_established), title(list, 0));
        ImageView icon = list.getChildAt(0).findViewById(R.id.imageStatus);
        assertEquals(R.drawable.ic_warning_event, shadowOf(icon.getDrawable()).getCreatedFromResId());

        Spinner types = main.findViewById(R.id.spinnerSelectType);
        // Type position 1 is matched against the server's events with code 4, counted by count().
        types.setSelection(1);
        runUntil("only notifications", () -> list.getAdapter().getItemCount() == count(FABIA, 4));
        runFor(300);
        // The newest code-4 event in Fabia's list is the speed camera.
        assertEquals(main.getString(R.string.event_speed_camera), title(list, 0));
        types.setSelection(0);
        runUntil("all types again", () -> list.getAdapter().getItemCount() == events);

        _server.raiseEvent(FABIA, 1);
        // An event raised while the screen is open must be added to the list without a new push.
        runUntil("the event pushed while open", () -> list.getAdapter().getItemCount() == events + 1);

        main.onBackPressed();
        // Leaving the list marks its events as seen, so the car count, drawer badge and banner are
        // checked after the dashboard is back.
        runUntil("the dashboard", () -> FragmentController.getInstance().getFragment(main) instanceof CarInfoFragment);
        runFor(500);
        assertEquals(0, fabia.getEventCount());
        assertEquals(0, ((MenuItemHolder) main.getMenuList().get(0)).getCount());
        assertFalse(main.findViewById(R.id.textMessage).isShown());
    }

    @Test
    public void drawerEventsWithNewEventsSwitchesToTheCarThatHasThem()
    {
        MainActivity main = logIn("john", "secret1");
        // The event goes to Octavia, car 101, while Fabia is still the active car.
        pushEvent(OCTAVIA, 101);
        runUntil("the new event counted", () -> CarDataController.getInstance().getCar(101).getEventCount() == 1);
        // the user leaves the app and comes back: the drawer is rebuilt with the counts
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // A full pause, stop, restart, start and resume cycle makes the activity rebuild the
        // drawer with the new counts.
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        host.callActivityOnRestart(main);
        host.callActivityOnStart(main);
        host.callActivityOnResume(main);
        runFor(1000);
        assertEquals(1, ((MenuItemHolder) main.getMenuList().get(0)).getCount());

        ListView drawer = main.findViewById(R.id.menuFrame).findViewById(R.id.listView);
        // Drawer position 0 is the events entry; with new events waiting on Octavia it must open
        // her list and make her active.
        drawer.performItemClick(null, 0, 0);
        runUntil("Octavia's events", () -> main.findViewById(R.id.listEvents) != null
            && ((RecyclerView) main.findViewById(R.id.listEvents)).getAdapter().getItemCount() == _server.unit(OCTAVIA).eventList.size());
        assertEquals(101, CarDataController.getInstance().getActiveCar().getId());
    }

    @Test
    public void aRowRecycledForAnotherEventStartsClosedAndOpensOnlyWhenItHasAReason()
    {
        DateTimeHolder now = new DateTimeHolder();
        // 10 (impact sensor) has a reason to show; 1 (connection established) has none
        List<EventHolder> events = Arrays.asList(new EventHolder(102, now, 10), new EventHolder(102, now, 1));
        RecyclerView.Adapter adapter = new EventListAdapter(app(), new PreferencesController(app()), events);
        // The holder is built with a plain FrameLayout parent and view type 0, outside any
        // RecyclerView.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(app()), 0);
        View reason = row.itemView.findViewById(R.id.linearLayout1);
        adapter.bindViewHolder(row, 0);
        // Clicking the header of the impact-sensor row expands its reason section.
        row.itemView.findViewById(R.id.relativeLayout1).performClick();
        assertEquals(View.VISIBLE, reason.getVisibility());

        // The same holder is rebound to the connection event. Its reason must be hidden although
        // it was just open, and a click must leave it hidden.
        adapter.bindViewHolder(row, 1);
        assertEquals(View.GONE, reason.getVisibility());
        row.itemView.findViewById(R.id.relativeLayout1).performClick();
        assertEquals(View.GONE, reason.getVisibility());
    }

    /** The unit raises "connection established" (it changes no state) and the host delivers its push. */
    private static void pushEvent(String imei, int carId)
    {
        _server.raiseEvent(imei, 1);
        // The gcm.n keys carry the notification's title and body. carId, event and time are data
        // fields, and time is encoded with DateUtils.
        Bundle message = new Bundle();
        message.putString("gcm.n.title", "Event");
        message.putString("gcm.n.body", "Connection established");
        message.putString("carId", String.valueOf(carId));
        message.putString("event", "1");
        message.putString("time", String.valueOf(DateUtils.encodeDate(System.currentTimeMillis())));
        // A fresh service is created and its onMessageReceived called directly, as if the push had
        // just arrived.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
    }

    /**
     * Counts the server's events for a unit with the given code; 0 when none match.
     */
    private static int count(String imei, int code)
    {
        int count = 0;
        for (Model.Event event : _server.unit(imei).eventList)
        {
            if (event.code == code)
            {
                count++;
            }
        }
        return count;
    }

    private static String title(RecyclerView list, int row)
    {
        // Reads the title text of the row's view at that child index, so the row must already be
        // laid out.
        return ((TextView) list.getChildAt(row).findViewById(R.id.textTitle)).getText().toString();
    }
}
