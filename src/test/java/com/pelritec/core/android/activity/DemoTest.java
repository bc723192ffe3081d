/*
 * A single test plays the demo from the login screen. A Steps listener on the data server records
 * the first car's states after each scripted update. The test checks the demo cars, the extra
 * data, the seven recorded steps, the toasts, the alarm view, the notifications and the events
 * list. It then leaves the demo, logs in as a real user and checks that only that user's cars
 * remain. _steps and _alarmShown are shared between the listener or the polling lambdas and the
 * test body.
 */
package com.pelritec.core.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelritec.core.AppRun;
import com.pelritec.core.R;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.holder.RealTimeDataHolder;
import com.pelritec.core.android.holder.TelemDataStatesHolder;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class DemoTest extends AppRun
{
    /**
     * Steps appends from showResultsInBackground while the test thread polls the size, so the list
     * has to allow both at once.
     */
    private final List<String> _steps = new CopyOnWriteArrayList<>();
    /**
     * The alarm view may be activated only briefly, so every poll ORs its state in and a moment
     * anywhere in the script is enough.
     */
    private boolean _alarmShown;

    @Test
    public void theDemoPlaysOnTheTestVehiclesAndARealLoginAfterItShowsOnlyTheUsersCars()
    {
        Robolectric.buildActivity(SplashActivity.class).setup();
        runUntil("the login screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        LoginActivity login = startNext(LoginActivity.class);
        CarDataController cars = CarDataController.getInstance();
        // The listener is registered before the demo starts so that the first scripted step is
        // recorded.
        cars.getDataServer().getInterfaces().addOnAnswered(0, new Steps());

        // btnDemo only reveals the demo panel; btnShowDemo inside it starts the demo.
        login.findViewById(R.id.btnDemo).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.layoutDemo).getVisibility());
        login.findViewById(R.id.btnShowDemo).performClick();
        // The service is created and registered for binding before MainActivity is built, so its
        // bind finds the service.
        hostService();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();

        // The demo brings exactly the cars keyed 1 and 2, and the spinner shows the first of them.
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), cars.getCars().keySet());
        assertEquals("Test Vehicle 2", cars.getCar(2).getName());
        TextView selectedCar = main.findViewById(R.id.spinnerSelectCar).findViewById(R.id.textName);
        assertEquals("Test Vehicle 1", selectedCar.getText().toString());
        assertEquals("demo", ((TextView) main.findViewById(R.id.menuFrame).findViewById(R.id.textName)).getText().toString());

        main.findViewById(R.id.btnMoreInfo).performClick();
        // The popup's progress bar turns GONE once the extra data has arrived, and only then is
        // the odometer read.
        runUntil("the more info", () -> shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(233424L, cars.getCar(1).getCarAdditionalData().getOdometer());

        View alarm = main.findViewById(R.id.cbAlarm);
        // The script's steps are up to 8 s apart.
        for (int i = 1; i <= 7; i++)
        {
            // The lambda needs an effectively final copy of i.
            int step = i;
            // Each wait ends once the listener has recorded at least step entries, and it fails
            // after runUntil's ten seconds.
            runUntil("step " + step, () ->
            {
                _alarmShown |= alarm.isActivated();
                return _steps.size() >= step;
            });
        }
        // The closed-door toast and the alarm going off come after the seventh step, so they need
        // a wait of their own.
        runUntil("the alarm off", () -> ShadowToast.showedToast(app().getString(R.string.demo_door_closed)) && !alarm.isActivated());
        assertTrue(_alarmShown);
        // The steps read unlock, trunk open and closed, lock, then two alarm updates with events 2
        // and 5 while a door is open, and finally locked again.
        assertEquals(Arrays.asList("unlocked", "unlocked, trunk open", "unlocked", "locked", "locked, door open, alarm, event 2",
                "locked, door open, alarm, event 5", "locked"), _steps);
        for (int toast : new int[] {R.string.demo_car_unlocked, R.string.demo_take_bag, R.string.demo_lock_car, R.string.demo_burglar,
                R.string.demo_alarm_deactivated})
        {
            assertTrue(ShadowToast.showedToast(app().getString(toast)));
        }
        // The alarm view stays selected even after its activated state has gone off.
        assertTrue(alarm.isSelected());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        int carNotifications = 0;
        for (Notification notification : shadowOf(notifications).getAllNotifications())
        {
            // String.valueOf turns a missing title into "null" rather than failing; only titles
            // that begin with the first car's name are counted.
            carNotifications += String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).startsWith("Test Vehicle 1") ? 1 : 0;
        }
        assertEquals(2, carNotifications);

        // The events screen loads its list after a delay, so the test waits until the adapter
        // holds the demo's three events.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menuItemEvents));
        runUntil("the demo events", () -> main.findViewById(R.id.listEvents) != null
                && ((RecyclerView) main.findViewById(R.id.listEvents)).getAdapter().getItemCount() == 3);

        // Main is paused and stopped before the app is started again, and startNext checks that
        // the new start leads to the login screen.
        controller.pause().stop();
        Robolectric.buildActivity(SplashActivity.class).setup();
        startNext(LoginActivity.class);

        // logIn goes through splash and login once more and waits for the restored session.
        logIn("john", "secret1");
        // None of the demo cars remain; only the user's cars keyed 101 and 102 are present.
        assertEquals(new HashSet<>(Arrays.asList(101, 102)), CarDataController.getInstance().getCars().keySet());
    }

    /** Records the first car's states as each step of the script delivers them. */
    private class Steps implements SocketClientInterfaces.OnSocketClientAnswered<RealTimeDataHolder>
    {
        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<RealTimeDataHolder> answer)
        {
            // Each answer becomes one string: the lock state, then each open part or alarm that is
            // set, then the event number if there is one.
            TelemDataStatesHolder states = answer.getResult().getStates();
            _steps.add((states.anyDoorUnlocked() ? "unlocked" : "locked") + (states.isTrunkOpen() ? ", trunk open" : "")
                    + (states.isFrontLeftDoorsOpen() ? ", door open" : "") + (states.isAlarmActivated() ? ", alarm" : "")
                    + (answer.getResult().getEvent() != null ? ", event " + answer.getResult().getEvent().getEvent() : ""));
        }

        /**
         * Only the background callback records; this one does nothing.
         */
        @Override
        public void showResults(SocketClientInterfaces.Answer<RealTimeDataHolder> answer)
        {
        }
    }
}
