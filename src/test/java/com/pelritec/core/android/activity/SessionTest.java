/*
 * Robolectric tests of how a logged-in session ends: logging out through the drawer menu, the
 * server refusing the stored session, and the server requiring a newer client. Each test logs in
 * through the inherited helpers, clicks through the activities and waits on conditions with
 * runUntil. _server is the in-test server; the tests read its per-kind request counters and change
 * its settings. The restart helper starts a new process so the splash screen resumes from the
 * stored session, which is how the two server-side cases are reached.
 */
package com.pelritec.core.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.pelritec.core.AppRun;
import com.pelritec.core.R;
import com.pelritec.core.android.controller.preferences.PreferencesController;
import com.prilevel.androidtools.holder.MenuItemHolder;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SessionTest extends AppRun
{
    @Test
    public void loggingOutFromTheDrawerEndsTheSessionAndReturnsToLogin()
    {
        MainActivity main = logIn("john", "secret1");
        // The session id is read before logging out so it can be compared with the body the server
        // receives.
        String session = new PreferencesController(app()).getSessionId();
        // Counting kind-2 requests beforehand makes the wait below end on a new request, not on
        // one sent during login.
        int logouts = _server.requestCount(2);

        ListView menu = main.findViewById(R.id.menuFrame).findViewById(R.id.listView);
        // The logout entry is found by its id, not by a fixed position, so the menu order can
        // change; the scan expects the entry to exist.
        int logout = 0;
        while (((MenuItemHolder) main.getMenuList().get(logout)).getId() != R.id.menuItemLogout)
        {
            logout++;
        }
        menu.performItemClick(null, logout, logout);
        // The click only opens a confirmation dialog, so time passes before the latest dialog is
        // read; its negative button is the one that goes on to the logout request awaited below.
        runFor(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        runUntil("the logout request", () -> _server.requestCount(2) > logouts);
        byte[] body = _server.lastRequest(2);
        // The body is two leading bytes followed by the session id in UTF-8. For example, a
        // 10-byte body carries an 8-byte id starting at offset 2.
        assertEquals(session, new String(body, 2, body.length - 2, StandardCharsets.UTF_8));
        assertNull(new PreferencesController(app()).getSessionId());
        assertFalse(new PreferencesController(app()).isLoggedIn());
        startNext(LoginActivity.class);

        // A fresh splash start must also route to login, which shows that no session survived in
        // the preferences.
        Robolectric.buildActivity(SplashActivity.class).setup();
        startNext(LoginActivity.class);
    }

    @Test
    public void aSessionTheServerRefusesSendsTheUserBackToLogin()
    {
        logIn("john", "secret1");
        // Dropping the user's sessions on the server makes the stored id invalid for the restart
        // that follows.
        _server.dropSessions("john");

        MainActivity main = restart();
        runUntil("the login screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        // Once the server rejects the session, main finishes itself and starts login.
        assertTrue(main.isFinishing());
        startNext(LoginActivity.class);
        assertFalse(new PreferencesController(app()).isLoggedIn());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        boolean notified = false;
        // Matches are ORed over all notifications, so their number and order do not matter.
        for (Notification notification : shadowOf(notifications).getAllNotifications())
        {
            notified |= app().getString(R.string.error_empty_vehicle_list).equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertTrue(notified);
    }

    @Test
    public void aClientTooOldIsOfferedTheStorePage()
    {
        logIn("john", "secret1");
        _server.setMinClientVersion(71);
        try
        {
            MainActivity main = restart();
            // Both the dialog's type and its message are checked, so an unrelated dialog cannot
            // end the wait.
            runUntil("the version dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && app().getString(R.string.error_version_too_old).equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            runUntil("the store page", () -> shadowOf(app()).peekNextStartedActivity() != null);
            Intent store = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The positive button opens the app's own store listing through a market URI built
            // from the package name.
            assertEquals("market://details?id=" + app().getPackageName(), store.getDataString());
            assertTrue(main.isFinishing());
        }
        finally
        {
            // The minimum version is reset even when an assertion fails, because _server is used
            // again by other tests.
            _server.setMinClientVersion(0);
        }
    }

    /** The process ends and the app starts again with the session it stored. */
    private MainActivity restart() throws RuntimeException
    {
        try
        {
            // newProcess can throw checked exceptions; rethrowing them unchecked spares every
            // caller of restart a throws clause.
            newProcess();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        // The splash reads the stored session. The wait ends once it has started the next
        // activity, which startMain then builds and returns.
        Robolectric.buildActivity(SplashActivity.class).setup();
        runUntil("the main screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return startMain();
    }
}
