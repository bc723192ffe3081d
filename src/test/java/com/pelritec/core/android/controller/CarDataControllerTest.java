/*
 * Tests of how CarDataController keeps the car list. Cars saved to the database on stop are shown
 * on the next start without a new list request. A car the server no longer knows is dropped. An
 * empty list is ignored. Cars missing from a full list are loaded again after a reconnect. The
 * tests drive the activities under Robolectric and observe the server through _server's per-kind
 * request counters and its unit models. Any model they change is put back in a finally block.
 */
package com.pelritec.core.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelritec.core.AppRun;
import com.pelritec.core.R;
import com.pelritec.core.android.activity.LoginActivity;
import com.pelritec.core.android.activity.MainActivity;
import com.pelritec.core.android.activity.SplashActivity;
import com.pelritec.core.db.MainDBAdapter;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.Model;

public class CarDataControllerTest extends AppRun
{
    @Test
    public void theCarsSavedOnStopShowOnTheNextStartBeforeTheServerAnswers() throws Exception
    {
        Robolectric.buildActivity(SplashActivity.class).setup();
        runUntil("the login screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        LoginActivity login = startNext(LoginActivity.class);
        ((EditText) login.findViewById(R.id.editUsername)).setText("john");
        ((EditText) login.findViewById(R.id.editPassword)).setText("secret1");
        login.findViewById(R.id.btnSubmit).performClick();
        runUntil("the main screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        hostService();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        runFor(1000);
        // Pausing and stopping main is what saves the cars; the database is polled until both of
        // the user's cars are stored.
        main.pause().stop();
        runUntil("the cars saved", () -> MainDBAdapter.getInstance().getCars("john", 20).size() == 2);

        newProcess();
        // The kind-45 count is taken after the new process starts, so the last assertion proves
        // the restored start never asked for the list.
        int lists = _server.requestCount(45);
        Robolectric.buildActivity(SplashActivity.class).setup();
        runUntil("the main screen again", () -> shadowOf(app()).peekNextStartedActivity() != null);
        MainActivity next = startNext(MainActivity.class);
        assertEquals("Fabia", ((TextView) next.findViewById(R.id.spinnerSelectCar).findViewById(R.id.textName)).getText().toString());
        // The selector shows car 102 selected and lists 102 before 101, filled from the database
        // alone.
        assertEquals("[102, 101]", next.getCarListAdapter().getList().toString());
        assertEquals("Octavia", CarDataController.getInstance().getCar(101).getName());
        assertEquals(lists, _server.requestCount(45));
    }

    @Test
    public void aCarTheServerNoLongerKnowsIsDroppedAndTheListAskedAgain()
    {
        MainActivity main = logIn("john", "secret1");
        CarDataController controller = CarDataController.getInstance();
        Model.Unit octavia = _server.unit("356938035643809");
        int lists = _server.requestCount(45);
        // Server threads read the unit model while the test runs, so it is changed only under the
        // server's lock.
        synchronized (_server)
        {
            octavia.owner = null;
        }
        try
        {
            // Selecting car 101, which now has no owner, makes the controller drop it, ask for the
            // list again and fall back to car 102.
            controller.setActiveCar(101);
            runUntil("the list asked again", () -> _server.requestCount(45) > lists && controller.getCars().size() == 1);
            assertNull(controller.getCars().get(101));
            runUntil("the Fabia active again", () -> controller.getActiveCar().getId() == 102);
            runUntil("the selector without it", () -> main.getCarListAdapter().getList().toString().equals("[102]"));
        }
        finally
        {
            synchronized (_server)
            {
                octavia.owner = "john";
            }
        }
    }

    @Test
    public void anEmptyCarListKeepsTheCarsHeld()
    {
        logIn("john", "secret1");
        CarDataController controller = CarDataController.getInstance();
        // An empty list must leave both the held cars and the active car as they were.
        controller.createCars(new ArrayList<>());
        assertEquals(2, controller.getCars().size());
        assertEquals(102, controller.getActiveCar().getId());
    }

    @Test
    public void aRestoredSessionWithAsManyCarsAsTheListHoldsLoadsTheOnesMissing()
    {
        logIn("john", "secret1");
        CarDataController controller = CarDataController.getInstance();
        // john's two cars are as many as the list holds, and one of them is missing here
        ReflectionHelpers.setField(controller, "CARS_COUNT_LIMIT", 2);
        // With one of the two cars removed, the controller holds fewer cars than the limit.
        controller.getCars().remove(101);
        int lists = _server.requestCount(45);
        _server.dropConnections();
        // runFor covers all but the last 2000 ms of the retry delay, and runUntil waits through
        // the reconnect. The restored session must then ask for the list and hold both cars again.
        runFor(app().getResources().getInteger(R.integer.socket_retry_delay) - 2000);
        runUntil("the list asked again", () -> _server.requestCount(45) > lists && controller.getCars().size() == 2);
    }
}
