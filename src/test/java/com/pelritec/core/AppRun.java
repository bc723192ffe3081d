package com.pelritec.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import android.widget.EditText;

import com.pelritec.core.android.activity.LoginActivity;
import com.pelritec.core.android.activity.MainActivity;
import com.pelritec.core.android.activity.SplashActivity;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.service.CIPService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.BackendServer;

/**
 * Runs the app under Robolectric against the stand-in backend: the host's part of starting
 * activities, binding CIPService and letting the main looper run in step with real time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun
{
    protected static BackendServer _server;
    private static final List<ServiceController<CIPService>> _services = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception
    {
        _server = BackendServer.start();
    }

    @Before
    public void newProcess() throws Exception
    {
        // A new test is a new process: the app's singletons start empty.
        Field instance = CarDataController.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run for the given real time. */
    protected static void runFor(long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end)
        {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Lets the main looper run until the condition holds, failing after ten seconds. */
    protected static void runUntil(String what, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Starts the activity that the app asked for last, as the system would. */
    protected static <T extends Activity> T startNext(Class<T> activityClass)
    {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Starts the app and logs in through the login screen; returns the main screen. */
    protected static MainActivity logIn(String username, String password)
    {
        Robolectric.buildActivity(SplashActivity.class).setup();
        runUntil("the login screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        LoginActivity login = startNext(LoginActivity.class);
        ((EditText) login.findViewById(R.id.editUsername)).setText(username);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.btnSubmit).performClick();
        runUntil("the main screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        int restores = _server.requestCount(43);
        MainActivity main = startMain();
        runUntil("the session restored", () -> main.getTcpClient() != null && main.getTcpClient().isConnected() && _server.requestCount(43) > restores);
        runFor(1000);
        return main;
    }

    /**
     * Starts the main screen that the app asked for, as the system hosts it: MainActivity starts
     * first, then the service that it starts and binds is created, started and connected.
     */
    protected static MainActivity startMain()
    {
        ServiceController<CIPService> service = createService();
        MainActivity main = startNext(MainActivity.class);
        service.startCommand(0, 1);
        return main;
    }

    /** Creates CIPService and hands it to the activities that bind it, as the system would. */
    protected static ServiceController<CIPService> createService()
    {
        Intent intent = new Intent(app(), CIPService.class);
        ServiceController<CIPService> service = Robolectric.buildService(CIPService.class, intent).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), CIPService.class), service.get().onBind(intent));
        _services.add(service);
        return service;
    }

    /** Creates and starts CIPService, as the system would. */
    protected static CIPService hostService()
    {
        return createService().startCommand(0, 1).get();
    }

    @After
    public void endProcess()
    {
        // The services' connections would otherwise live on into the next test.
        for (ServiceController<CIPService> service : _services)
        {
            service.destroy();
        }
        _services.clear();
    }

    private static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }
}
