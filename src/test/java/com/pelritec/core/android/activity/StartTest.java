package com.pelritec.core.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
        runFor(500);

        LoginActivity login = startNext(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.editUsername).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.editPassword).getVisibility());
        assertNotNull(CarDataController.getInstance().getDataServer());
    }
}
