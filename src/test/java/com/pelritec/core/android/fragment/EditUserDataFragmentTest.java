/*
 * Robolectric tests for the user details screen, opened through the drawer entry at EDIT_USER_DATA
 * using SettingsFragmentTest's helpers. They cover a detail change that reaches the server and the
 * drawer header, and the demo login, where the form is empty and Back leaves it. They also cover
 * password changes: a repeat that differs is caught before any request of kind 42, and the
 * server's refusals are shown as toasts. One test checks that a changed password works in a fresh
 * install. An @After method resets john on the shared `_server`, since several tests rewrite his
 * fields.
 */
package com.pelritec.core.android.fragment;

import static com.pelritec.core.android.fragment.SettingsFragmentTest.EDIT_USER_DATA;
import static com.pelritec.core.android.fragment.SettingsFragmentTest.clickDrawer;
import static com.pelritec.core.android.fragment.SettingsFragmentTest.logInAfresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelritec.core.AppRun;
import com.pelritec.core.R;
import com.pelritec.core.android.activity.LoginActivity;
import com.pelritec.core.android.activity.MainActivity;
import com.pelritec.core.android.activity.SplashActivity;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.constants.EnumConstants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.Model;

public class EditUserDataFragmentTest extends AppRun
{
    @After
    public void putJohnBack()
    {
        // Resets every field the tests may change, so later logins and assertions find john as the
        // other tests expect.
        Model.User john = _server.user("john");
        john.password = "secret1";
        john.name = "John";
        john.surname = "Walker";
        john.phone = "+420601555010";
    }

    @Test
    public void submitSendsTheDetailsAndTheDrawerShowsTheNewName()
    {
        MainActivity main = logIn("john", "secret1");
        View edit = openEdit(main);
        assertEquals("Walker", text(edit, R.id.editSurname));
        type(edit, R.id.editName, "Johnny");
        type(edit, R.id.editPhone, "+420601555011");
        edit.findViewById(R.id.btnSubmit).performClick();

        // Closing the screen is the sign the submit finished; only then are the server's stored
        // fields checked.
        runUntil("the edit screen closed", () -> editFragment(main) == null);
        assertEquals("Johnny", _server.user("john").name);
        assertEquals("+420601555011", _server.user("john").phone);
        // The drawer header joins name and surname, so the changed name gives "Johnny Walker".
        assertEquals("Johnny Walker", ((TextView) main.findViewById(R.id.menuFrame).findViewById(R.id.textName)).getText().toString());
    }

    @Test
    public void inTheDemoNoDetailsAreStoredAndBackLeavesTheForm()
    {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash screen starts the login activity later, so the test waits until an activity
        // is queued before starting it.
        runUntil("the login screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        LoginActivity login = startNext(LoginActivity.class);
        // The demo and show-demo buttons enter the app without a server account.
        login.findViewById(R.id.btnDemo).performClick();
        login.findViewById(R.id.btnShowDemo).performClick();
        MainActivity main = startMain();
        try
        {
            View edit = openEdit(main);
            // In the demo the user has no stored details, so the name field stays empty.
            assertEquals("", text(edit, R.id.editName));
            // Back is sent as a key event to the activity, which must close the form.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            runUntil("the edit screen closed", () -> editFragment(main) == null);
        }
        finally
        {
            // the demo's script would play on into the next test
            CarDataController.getInstance().getDataServer().logout();
        }
    }

    @Test
    public void aRepeatThatDiffersIsMarkedAndTheServersRefusalsAreShown()
    {
        MainActivity main = logIn("john", "secret1");
        View edit = openEdit(main);
        // The count of kind-42 requests is taken first, so the test can show that a differing
        // repeat sends nothing.
        int sent = _server.requestCount(42);
        changePassword(edit, "secret1", "secret1b", "secret1c");
        assertEquals(main.getString(R.string.msg_new_password_incorrectly_repeated), ShadowToast.getTextOfLatestToast());
        // When the repeat differs, the app clears the new password field and focuses it for
        // retyping.
        assertEquals("", text(edit, R.id.editPasswordNew));
        assertTrue(edit.findViewById(R.id.editPasswordNew).isFocused());
        assertEquals(sent, _server.requestCount(42));

        // This change passes the local check and is sent, and the server answers with the
        // wrong-old-password error.
        changePassword(edit, "secret0", "secret1b", "secret1b");
        runUntil("the wrong old password shown", () -> main.getString(R.string.error_wrong_old_password).equals(ShadowToast.getTextOfLatestToast()));
        // "abc" matches its repeat but is refused by the server as weak.
        changePassword(edit, "secret1", "abc", "abc");
        runUntil("the weak new password shown", () -> main.getString(R.string.error_weak_new_password).equals(ShadowToast.getTextOfLatestToast()));
        // After both refusals the form stays open and the server still holds the original
        // password.
        assertNotNull(editFragment(main));
        assertEquals("secret1", _server.user("john").password);
    }

    @Test
    public void afterAPasswordChangeTheNewPasswordLogsIn() throws Exception
    {
        MainActivity main = logIn("john", "secret1");
        changePassword(openEdit(main), "secret1", "secret1b", "secret1b");
        runUntil("the edit screen closed", () -> editFragment(main) == null);

        // logInAfresh clears the device's data first, so the login can only succeed if the server
        // accepts the new password.
        assertNotNull(logInAfresh(this, "john", "secret1b"));
    }

    private static View openEdit(MainActivity main)
    {
        clickDrawer(main, EDIT_USER_DATA);
        runUntil("the edit screen", () -> editFragment(main) != null);
        return editFragment(main).getView();
    }

    /**
     * Returns null once the screen is closed, which the tests use as their closed condition.
     */
    private static EditUserDataFragment editFragment(MainActivity main)
    {
        return (EditUserDataFragment) main.getSupportFragmentManager().findFragmentByTag(EnumConstants.FRAGMENT.EDIT_USER_DATA.toString());
    }

    /**
     * Fills the old, new and repeated password fields in that order, then submits.
     */
    private static void changePassword(View edit, String old, String password, String repeat)
    {
        type(edit, R.id.editPassword, old);
        type(edit, R.id.editPasswordNew, password);
        type(edit, R.id.editPasswordRepeat, repeat);
        edit.findViewById(R.id.btnSubmit).performClick();
    }

    private static void type(View edit, int id, String text)
    {
        ((EditText) edit.findViewById(id)).setText(text);
    }

    private static String text(View edit, int id)
    {
        return ((EditText) edit.findViewById(id)).getText().toString();
    }
}
