/*
 * Robolectric tests of the splash screen's routing at start-up. With no stored session, it
 * initialises the car controller and its data server and then opens login. With a stored session,
 * it passes the launch intent's carId on to the main screen, which makes that car the active one.
 */
package com.pelritec.core.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pelritec.core.AppRun;
import com.pelritec.core.R;
import com.pelritec.core.android.controller.CarDataController;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppRun
{
    @Test
    public void withNoSessionTheSplashInitialisesTheAppAndOpensLogin()
    {
        Robolectric.buildActivity(SplashActivity.class).setup();
        runUntil("the app initialised", () -> CarDataController.getInstance() != null);
        // The controller can exist before the splash starts its next activity, so more time is
        // given.
        runFor(500);

        LoginActivity login = startNext(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.editUsername).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.editPassword).getVisibility());
        assertNotNull(CarDataController.getInstance().getDataServer());
    }

    @Test
    public void withAStoredSessionTheStartOpensMainOnTheCarOfTheIntent()
    {
        logIn("john", "secret1");
        assertEquals("Fabia", CarDataController.getInstance().getActiveCar().getName());

        // carId is a string extra. The splash forwards it unchanged, and main switches the active
        // car from 102 to 101.
        Intent launch = new Intent(app(), SplashActivity.class).putExtra("carId", "101");
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent next = shadowOf(app()).peekNextStartedActivity();
        assertEquals("101", next.getStringExtra("carId"));

        startNext(MainActivity.class);
        assertEquals("Octavia", CarDataController.getInstance().getActiveCar().getName());
    }
}
