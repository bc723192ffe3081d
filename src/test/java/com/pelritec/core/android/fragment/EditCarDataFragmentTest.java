/*
 * Robolectric tests for the car details form, opened from the dashboard's More popup under the
 * EDIT_CAR_DATA tag. They check that the form shows the server's details, and that invalid input
 * is marked and sends no update request of kind 39. A valid save must reach the server and rename
 * the car in the car selector. They also cover a cancel on a car without engine or color, and a
 * save attempted after the connection has dropped. Server fields changed here are reset in finally
 * blocks.
 */
package com.pelritec.core.android.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelritec.core.AppRun;
import com.pelritec.core.R;
import com.pelritec.core.android.activity.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.Model;

public class EditCarDataFragmentTest extends AppRun
{
    private static final String FABIA = "356938035643817";

    private static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the active car's form from the dashboard and waits for the server's details. */
    private static View openForm(MainActivity main)
    {
        main.findViewById(R.id.btnMore).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnEdit).findViewById(R.id.btn).performClick();
        runUntil("the form", () -> main.getSupportFragmentManager().findFragmentByTag("EDIT_CAR_DATA") != null);
        View form = main.getSupportFragmentManager().findFragmentByTag("EDIT_CAR_DATA").getView();
        // The model field is filled only once the server's details arrive, so waiting for "Skoda
        // Fabia" means the whole form is loaded.
        runUntil("the details", () -> text(form, R.id.editModel).equals("Skoda Fabia"));
        return form;
    }

    @Test
    public void theFormLoadsTheDetailsMarksInvalidFieldsAndSubmitsTheNewName()
    {
        MainActivity main = logIn("john", "secret1");
        View form = openForm(main);
        assertEquals("Fabia", text(form, R.id.editName));
        assertEquals("2BC 6789", text(form, R.id.editLicensePlate));
        assertEquals("2014", text(form, R.id.editYear));

        // The request count is taken before the invalid submit, so any update sent by it would
        // show up as a difference.
        int updates = _server.requestCount(39);
        ((EditText) form.findViewById(R.id.editLicensePlate)).setText("X");
        ((EditText) form.findViewById(R.id.editYear)).setText("2999");
        form.findViewById(R.id.btnSubmit).performClick();
        // A one-character plate and the year 2999 are both rejected; the form marks each rejected
        // field by setting it selected.
        assertTrue(form.findViewById(R.id.editLicensePlate).isSelected());
        assertTrue(form.findViewById(R.id.editYear).isSelected());
        runFor(300);
        // After 300 ms the count must still equal the earlier value, so nothing was sent for the
        // invalid form.
        assertEquals(updates, _server.requestCount(39));

        try
        {
            ((EditText) form.findViewById(R.id.editName)).setText("Fabia Combi");
            ((EditText) form.findViewById(R.id.editLicensePlate)).setText("2BC 6789");
            ((EditText) form.findViewById(R.id.editYear)).setText("2014");
            form.findViewById(R.id.btnSubmit).performClick();
            // The form closing is taken as the sign that the save went through.
            runUntil("the form closed", () -> main.getSupportFragmentManager().findFragmentByTag("EDIT_CAR_DATA") == null);
            assertEquals("Fabia Combi", _server.unit(FABIA).car.name);
            byte[] request = _server.lastRequest(39);
            // Only the first four bytes are checked; they are 102,0,0,0, the same leading bytes as
            // the car-102 request in the car settings test.
            assertArrayEquals(new byte[]{102, 0, 0, 0}, Arrays.copyOf(request, 4));
            // The active car's selector on the dashboard must show the new name too, not just the
            // server.
            runUntil("the new name in the selector", () -> text(main.findViewById(R.id.spinnerSelectCar), R.id.textName).equals("Fabia Combi"));
        }
        finally
        {
            // Restores the server's car name for later tests.
            _server.unit(FABIA).car.name = "Fabia";
        }
    }

    @Test
    public void cancelOnACarWithNoEngineOrColorSetLeavesWithoutAsking()
    {
        // The engine and color are unset before login so the form loads them that way. The test
        // then passes only if cancel closes the form without any dialog being answered.
        Model.Car fabia = _server.unit(FABIA).car;
        fabia.engine = -1;
        fabia.color = "";
        try
        {
            MainActivity main = logIn("john", "secret1");
            openForm(main).findViewById(R.id.btnCancel).performClick();
            runUntil("the form closed", () -> main.getSupportFragmentManager().findFragmentByTag("EDIT_CAR_DATA") == null);
        }
        finally
        {
            // Restores the values the other tests expect for this car.
            fabia.engine = 0;
            fabia.color = "CL_RED";
        }
    }

    @Test
    public void aSaveThatCannotBeSentEndsItsProgress()
    {
        MainActivity main = logIn("john", "secret1");
        View form = openForm(main);
        _server.dropConnections();
        // Waits until the client sees the connection as lost, so the submit below meets a closed
        // connection.
        runUntil("the connection lost", () -> !main.getTcpClient().isConnected());
        form.findViewById(R.id.btnSubmit).performClick();
        runFor(300);
        // With no connection the save shows the connect error and must hide the progress bar again
        // rather than leave it spinning.
        assertEquals(main.getString(R.string.error_connecting_to_server), ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.progressBar).isShown());
    }
}
