/*
 * Robolectric tests for the cars map opened from the drawer. They find cars by the set of marker
 * titles, zoom the camera out and in to check that markers cluster and split again, and drive the
 * filter dialog to narrow the map to one car. They also check that the toolbar's filter icon
 * changes to its selected drawable once a filter is active. Because titles are gathered into a
 * set, markers with equal titles count once, and a cluster marker adds null.
 */
package com.pelritec.core.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pelritec.core.AppRun;
import com.pelritec.core.R;
import com.pelritec.core.android.activity.MainActivity;
import com.pelritec.core.android.dialog.CarFilterDialog;

import java.util.Collections;
import java.util.Set;
import java.util.HashSet;

import org.junit.Test;

public class CarsOnMapFragmentTest extends AppRun
{
    @Test
    public void theDrawerMapShowsTheSelectedCarsClusteredWhenZoomedOut()
    {
        MainActivity main = logIn("john", "secret1");
        GoogleMap map = openCarsOnMap(main);
        runUntil("both cars", () -> titles(map).size() == 2);

        // Keeps the current target and drops to zoom 4, where both cars merge into a single
        // marker.
        map.performCameraMove(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 4));
        runUntil("one cluster", () -> map.getMarkers().size() == 1);
        // A cluster marker carries no title, which tells it apart from a car's own marker.
        assertNull(map.getMarkers().get(0).getTitle());

        // At zoom 16 the cluster splits back into the two titled car markers.
        map.performCameraMove(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 16));
        runUntil("both cars again", () -> titles(map).size() == 2);
    }

    @Test
    public void theFilterShowsJustTheChosenCarsAndMarksItsIcon()
    {
        MainActivity main = logIn("john", "secret1");
        GoogleMap map = openCarsOnMap(main);
        runUntil("both cars", () -> titles(map).size() == 2);

        shadowOf(main).clickMenuItem(R.id.menuItemCarsFilter);
        CarsOnMapFragment fragment = (CarsOnMapFragment) main.getSupportFragmentManager().findFragmentByTag("CARS_ON_MAP");
        // The filter dialog is a child fragment of CarsOnMapFragment and is added after the other
        // children, so the test waits until the last child is a CarFilterDialog.
        runUntil("the filter", () -> !fragment.getChildFragmentManager().getFragments().isEmpty()
                && fragment.getChildFragmentManager().getFragments().get(fragment.getChildFragmentManager().getFragments().size() - 1) instanceof CarFilterDialog);
        AlertDialog dialog = (AlertDialog) ((CarFilterDialog) fragment.getChildFragmentManager().getFragments().get(fragment.getChildFragmentManager().getFragments().size() - 1)).getDialog();
        dialog.findViewById(R.id.cbCarsFilterItem).performClick();
        ((EditText) dialog.findViewById(R.id.editText)).setText("octa");
        // Typing "octa" narrows the dialog's list, and the test waits until only one row is left.
        RecyclerView list = dialog.findViewById(R.id.listView);
        runUntil("the search", () -> list.getChildCount() == 1);
        CheckBox box = list.getChildAt(0).findViewById(R.id.cbCarsFilterItem);
        assertEquals("Octavia", box.getText().toString());
        box.performClick();
        // The positive button applies the chosen cars to the map.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // An exact set comparison, so Fabia's marker must be gone and not merely joined by
        // Octavia's.
        runUntil("just Octavia", () -> titles(map).equals(Collections.singleton("Octavia")));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The menu may be rebuilt after filtering, so the item is looked up again on each poll.
        // Its icon is matched by the resource it was created from.
        runUntil("the marked filter icon", () -> toolbar.getMenu().findItem(R.id.menuItemCarsFilter) != null
                && shadowOf(toolbar.getMenu().findItem(R.id.menuItemCarsFilter).getIcon()).getCreatedFromResId() == R.drawable.ic_filter_selected);
    }

    private static GoogleMap openCarsOnMap(MainActivity main)
    {
        ListView drawer = main.findViewById(R.id.menuFrame).findViewById(R.id.listView);
        // The drawer's second entry is Map.
        drawer.performItemClick(drawer.getChildAt(1), 1, drawer.getItemIdAtPosition(1));
        // Opening the map itself is shared with CarOnMapFragmentTest; here it is looked up under
        // the CARS_ON_MAP tag.
        return CarOnMapFragmentTest.openMap(main, "CARS_ON_MAP");
    }

    /**
     * Collects marker titles into a set. Two cars give a set of size 2, and a single cluster gives
     * a set holding null.
     */
    private static Set<String> titles(GoogleMap map)
    {
        Set<String> titles = new HashSet<>();
        for (Marker marker : map.getMarkers())
            titles.add(marker.getTitle());
        return titles;
    }
}
