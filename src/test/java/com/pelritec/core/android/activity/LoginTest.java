/*
 * Three tests drive the login screen against BackendServer: a valid login, refused logins and a
 * login with the server stopped. openLogin reaches the login screen through the splash screen, and
 * type fills both fields. dialogMessage reads the message of the alert dialog on screen so that
 * runUntil can wait for a given warning.
 */
package com.pelritec.core.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelritec.core.AppRun;
import com.pelritec.core.R;
import com.pelritec.core.android.controller.CarDataController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

public class LoginTest extends AppRun
{
    @Test
    public void aLoginShowsTheUsersCarAndName()
    {
        // The first car's name is in the spinner, the user's full name is in the menu frame, and
        // the account has two cars.
        MainActivity main = logIn("john", "secret1");

        TextView selectedCar = main.findViewById(R.id.spinnerSelectCar).findViewById(R.id.textName);
        assertEquals("Fabia", selectedCar.getText().toString());
        TextView name = main.findViewById(R.id.menuFrame).findViewById(R.id.textName);
        assertEquals("John Walker", name.getText().toString());
        assertEquals(2, CarDataController.getInstance().getCars().size());
    }

    @Test
    public void emptyFieldsAWrongPasswordAndABlockedUserAreRefusedWithTheirWarnings()
    {
        LoginActivity login = openLogin();

        login.findViewById(R.id.btnSubmit).performClick();
        // An empty username and password get a warning dialog.
        runUntil("the empty fields warning", () -> app().getString(R.string.text_enter_username_and_password).equals(dialogMessage()));

        // The number of kind-40 requests is taken before the wrong password so that exactly one
        // more can be checked afterwards; this shows that the keyboard's Done action submits the
        // form like the button does.
        int logins = _server.requestCount(40);
        type(login, "john", "wrong1");
        ((EditText) login.findViewById(R.id.editPassword)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        runUntil("the wrong password warning", () -> app().getString(R.string.error_wrong_username_or_password).equals(dialogMessage()));
        assertEquals(logins + 1, _server.requestCount(40));

        type(login, "mary", "secret2");
        login.findViewById(R.id.btnSubmit).performClick();
        runUntil("the blocked user warning", () -> app().getString(R.string.error_user_is_blocked).equals(dialogMessage()));
        // None of the refused attempts started another activity.
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    @Test
    public void withNoServerReachableTheLoginEndsInTheErrorToast()
    {
        LoginActivity login = openLogin();
        // The server is stopped after the login screen is up, so only the login itself meets no
        // server.
        _server.stop();
        try
        {
            type(login, "john", "secret1");
            login.findViewById(R.id.btnSubmit).performClick();
            runUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(app().getString(R.string.error_unknown), ShadowToast.getTextOfLatestToast());
            // The latest dialog has been dismissed, and only the toast is left.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        finally
        {
            // _server is static and shared by the class, so it is restarted even when an assertion
            // fails, and later tests still have a server.
            _server = BackendServer.start();
        }
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    private static LoginActivity openLogin()
    {
        Robolectric.buildActivity(SplashActivity.class).setup();
        runUntil("the login screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return startNext(LoginActivity.class);
    }

    private static void type(LoginActivity login, String username, String password)
    {
        ((EditText) login.findViewById(R.id.editUsername)).setText(username);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
    }

    private static String dialogMessage()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null comes back unless the latest dialog is an AlertDialog that is showing, so runUntil
        // keeps polling while no dialog or a different one is up.
        return dialog instanceof AlertDialog && dialog.isShowing() ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : null;
    }
}
