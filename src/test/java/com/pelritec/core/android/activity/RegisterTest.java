/*
 * The tests drive RegisterActivity through its steps: the IMEI, the car data and the user data,
 * and then a confirmation. The Model objects of BackendServer show what a registration stored, and
 * request counters show which submits reached the server. Only the first test changes server
 * state. It puts the unit back in a finally block, because _server is shared by all tests in the
 * JVM. openLogin, openRegister, type and assertRefused are the shared steps.
 */
package com.pelritec.core.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelritec.core.AppRun;
import com.pelritec.core.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Model;

public class RegisterTest extends AppRun
{
    /**
     * The unit with this IMEI has no owner on the server when the tests start.
     */
    private static final String FREE_IMEI = "356938035643825";

    @Test
    public void aScannedUnitIsRegisteredAndItsNewOwnerLogsInToTheNewCar()
    {
        // The unit's car is kept so that the finally block can put it back after registration has
        // replaced it.
        Model.Unit unit = _server.unit(FREE_IMEI);
        Model.Car car = unit.car;
        try
        {
            // The body runs in its own method so that the restore runs whether it passes or fails.
            registerAndLogIn();
        }
        finally
        {
            // The unit is free again for the other tests of this JVM.
            unit.owner = null;
            unit.car = car;
        }
    }

    private void registerAndLogIn()
    {
        // The kind-36 count is taken before the IMEI is scanned, so the single check that follows
        // the scan can be asserted.
        int checks = _server.requestCount(36);
        LoginActivity login = openLogin();
        RegisterActivity register = openRegister(login);

        register.findViewById(R.id.btnScan).performClick();
        // The scan button starts an activity for result with the SCAN action, and that action
        // resolves inside the app's own package.
        ShadowActivity.IntentForResult scan = shadowOf(register).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        assertEquals(app().getPackageName(), app().getPackageManager().resolveActivity(scan.intent, 0).activityInfo.packageName);
        // The scan intent is cleared so that later peekNextStartedActivity and startNext calls do
        // not see it.
        shadowOf(app()).clearNextStartedActivities();
        // A scan result fills the IMEI field and moves on to the car data step without a submit,
        // sending one kind-36 request.
        shadowOf(register).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", FREE_IMEI));
        assertEquals(FREE_IMEI, ((TextView) register.findViewById(R.id.editImei)).getText().toString());
        runUntil("the car data step", () -> register.findViewById(R.id.editModel) != null);
        assertEquals(checks + 1, _server.requestCount(36));

        // Engine position 2 is stored as 2 and colour position 1 as CL_BLUE, as the assertion
        // after the registration checks.
        type(register, R.id.editName, "Kodiaq");
        type(register, R.id.editModel, "Skoda Kodiaq");
        type(register, R.id.editLicensePlate, "BA 123 XY");
        type(register, R.id.editYear, "2019");
        ((Spinner) register.findViewById(R.id.spinnerEngine)).setSelection(2);
        ((Spinner) register.findViewById(R.id.spinnerColor)).setSelection(1);
        register.findViewById(R.id.btnSubmit).performClick();
        runUntil("the user data step", () -> register.findViewById(R.id.editEmail) != null);

        type(register, R.id.editName, "Anna");
        type(register, R.id.editSurname, "Novak");
        type(register, R.id.editPhone, "+421900123456");
        type(register, R.id.editEmail, "anna@example.com");
        register.findViewById(R.id.btnSubmit).performClick();
        // The user data submit ends in a confirmation dialog; its positive button finishes the
        // activity.
        runUntil("the confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("the registration closed", register::isFinishing);

        // The password is read from the server's record of the new user, because the test never
        // chose one.
        Model.User user = _server.user("anna@example.com");
        assertEquals("anna@example.com", _server.unit(FREE_IMEI).owner);
        Model.Car car = _server.unit(FREE_IMEI).car;
        // All the car fields are joined into one string, so a single assertion shows every stored
        // value at once.
        assertEquals("Kodiaq|Skoda Kodiaq|BA 123 XY|2019|2|CL_BLUE", car.name + "|" + car.model + "|" + car.plate + "|" + car.year + "|" + car.engine + "|" + car.color);
        // The login activity from openLogin is still alive under the finished registration, and it
        // is reused for the new owner.
        type(login, R.id.editUsername, "anna@example.com");
        type(login, R.id.editPassword, user.password);
        login.findViewById(R.id.btnSubmit).performClick();
        runUntil("the main screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        // startMain hosts the service before the main screen; the wait ends when the spinner shows
        // the registered car's name.
        MainActivity main = startMain();
        runUntil("the new car", () -> "Kodiaq".equals(((TextView) main.findViewById(R.id.spinnerSelectCar).findViewById(R.id.textName)).getText().toString()));
    }

    @Test
    public void aRefusedImeiShowsItsMessageAndStaysOnTheImeiStep()
    {
        RegisterActivity register = openRegister(openLogin());
        int checks = _server.requestCount(36);
        // An empty IMEI marks the field, shows a toast and sends no request.
        register.findViewById(R.id.btnSubmit).performClick();
        assertTrue(register.findViewById(R.id.editImei).isSelected());
        assertEquals(register.getString(R.string.error_empty_imei), ShadowToast.getTextOfLatestToast());
        assertEquals(checks, _server.requestCount(36));

        // Each refused IMEI sends one check and shows its own message, and the screen stays on the
        // IMEI step.
        assertRefused(register, "000000000000000", register.getString(R.string.error_device_does_not_exist, 9));
        assertRefused(register, "356938035643809", register.getString(R.string.error_device_already_assigned));
        assertRefused(register, "356938035643833", register.getString(R.string.error_device_does_not_exist, 10));
        // Three checks for three refused IMEIs; the empty submit sent none.
        assertEquals(checks + 3, _server.requestCount(36));
        assertNotNull(register.findViewById(R.id.editImei));
    }

    @Test
    public void invalidFieldsAreMarkedAndSendNothingAndCancelAsksFirst()
    {
        RegisterActivity register = openRegister(openLogin());
        type(register, R.id.editImei, FREE_IMEI);
        register.findViewById(R.id.btnSubmit).performClick();
        runUntil("the car data step", () -> register.findViewById(R.id.editModel) != null);

        type(register, R.id.editName, "Kodiaq");
        type(register, R.id.editModel, "Skoda Kodiaq");
        // A one-character plate is refused. Only the plate field is marked, and the valid year is
        // not.
        type(register, R.id.editLicensePlate, "B");
        type(register, R.id.editYear, "2019");
        register.findViewById(R.id.btnSubmit).performClick();
        assertTrue(register.findViewById(R.id.editLicensePlate).isSelected());
        assertFalse(register.findViewById(R.id.editYear).isSelected());
        assertEquals(register.getString(R.string.error_empty_license_plate), ShadowToast.getTextOfLatestToast());
        type(register, R.id.editLicensePlate, "BA 123 XY");
        register.findViewById(R.id.btnSubmit).performClick();
        runUntil("the user data step", () -> register.findViewById(R.id.editEmail) != null);

        int registrations = _server.requestCount(37);
        type(register, R.id.editName, "Anna");
        type(register, R.id.editSurname, "Novak");
        // This number without the leading plus and country prefix is refused, while the first
        // test's number with them is accepted.
        type(register, R.id.editPhone, "0900123456");
        type(register, R.id.editEmail, "anna@example.com");
        register.findViewById(R.id.btnSubmit).performClick();
        assertTrue(register.findViewById(R.id.editPhone).isSelected());
        assertEquals(register.getString(R.string.error_phone_number), ShadowToast.getTextOfLatestToast());
        // The 500 ms give a request that had been sent time to reach the server before the count
        // is checked as unchanged.
        runFor(500);
        assertEquals(registrations, _server.requestCount(37));

        // Back returns from the user data step to the car data step, and home then returns to the
        // IMEI step.
        register.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        runUntil("the car data step again", () -> register.findViewById(R.id.editEmail) == null && register.findViewById(R.id.editModel) != null);
        register.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        runUntil("the imei step again", () -> register.findViewById(R.id.editImei) != null);
        // The IMEI typed earlier is still in the field, so submitting moves on to the car data
        // step again.
        register.findViewById(R.id.btnSubmit).performClick();
        runUntil("the car data step", () -> register.findViewById(R.id.editModel) != null);

        register.findViewById(R.id.btnCancel).performClick();
        runUntil("the question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // Here the positive button is labelled "no", so clicking it keeps the registration open.
        assertEquals(register.getString(R.string.no), question.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(300);
        assertFalse(register.isFinishing());
        register.findViewById(R.id.btnCancel).performClick();
        // A new dialog instance has to appear, because the first one stays the latest until the
        // second cancel replaces it.
        runUntil("the question again", () -> ShadowDialog.getLatestDialog() != question && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runUntil("the registration cancelled", register::isFinishing);
    }

    private static void assertRefused(RegisterActivity register, String imei, String message)
    {
        type(register, R.id.editImei, imei);
        register.findViewById(R.id.btnSubmit).performClick();
        // The wait ends on the expected toast; the 300 ms after it let any step change happen
        // before the IMEI field is checked again.
        runUntil("the refusal of " + imei, () -> message.equals(ShadowToast.getTextOfLatestToast()));
        runFor(300);
        assertNotNull(register.findViewById(R.id.editImei));
    }

    private static LoginActivity openLogin()
    {
        Robolectric.buildActivity(SplashActivity.class).setup();
        runUntil("the login screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return startNext(LoginActivity.class);
    }

    private static RegisterActivity openRegister(LoginActivity login)
    {
        // The register button starts RegisterActivity, and it opens on the IMEI step.
        login.findViewById(R.id.btnRegister).performClick();
        RegisterActivity register = startNext(RegisterActivity.class);
        assertNotNull(register.findViewById(R.id.editImei));
        return register;
    }

    /**
     * Only the text changes; the field's editor action is not run.
     */
    private static void type(Activity activity, int id, String text)
    {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
