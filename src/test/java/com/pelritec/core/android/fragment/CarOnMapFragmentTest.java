/*
 * Tests of the map fragment opened by the location button. They cover the active car's marker, the
 * map type taken from preferences, and my location joining the camera view. They also cover the
 * marker's info window and the popup actions that start the share, navigation, map and history
 * screens. openMap waits until the fragment under the given tag exists and its map is set.
 * popupAction reopens the info window for each button and returns the activity that button
 * started. markerIcon reads the fragment's private icon view by reflection.
 */
package com.pelritec.core.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.lang.reflect.Field;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.pelritec.core.AppRun;
import com.pelritec.core.R;
import com.pelritec.core.android.activity.MainActivity;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.holder.car.CarDataHolder;

import org.junit.Test;

public class CarOnMapFragmentTest extends AppRun
{
    @Test
    public void theLocationButtonShowsTheActiveCarAndMeAndItsPopupActions() throws Exception
    {
        // The permission and the map-type preference are set before login, so the fragment sees
        // both from its first start.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // commit writes synchronously, so the preference is stored before the map is created.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("mapTypePref", "SATELLITE").commit();
        MainActivity main = logIn("john", "secret1");
        CarDataHolder car = CarDataController.getInstance().getActiveCar();

        main.findViewById(R.id.btnLocation).performClick();
        GoogleMap map = openMap(main, "CAR_ON_MAP");
        runUntil("the car's marker", () -> map.getMarkers().size() == 1);
        Marker marker = map.getMarkers().get(0);
        LatLng position = car.getPosition().getLatLng();
        assertEquals(position, marker.getPosition());
        // 2 is the satellite map.
        assertEquals(2, map.getMapType());
        // The active car, parked with fresh data: the parking icon, highlighted.
        ImageView icon = markerIcon(main);
        assertEquals(R.drawable.marker_car_parking_selector, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Selected, not activated and enabled is the state expected for the active car with fresh
        // data.
        assertTrue(icon.isSelected() && !icon.isActivated() && icon.isEnabled());

        // My location joins the map and the camera takes in both.
        Location me = new Location(LocationManager.GPS_PROVIDER);
        me.setLatitude(50.1);
        me.setLongitude(14.2);
        me.setTime(System.currentTimeMillis());
        // The fused location stand-in listens to the activity's LocationManager.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(me);
        runUntil("my marker", () -> map.getMarkers().size() == 2);
        assertEquals(me, map.getMyLocation());
        LatLng centre = new LatLngBounds.Builder().include(position).include(new LatLng(50.1, 14.2)).build().getCenter();
        // The expected centre is computed the same way, as the centre of the bounds around the car
        // and the point 50.1, 14.2.
        assertEquals(centre, map.getCameraPosition().target);

        map.performMarkerClick(marker);
        View window = map.getInfoWindowView();
        assertEquals(car.getName(), ((TextView) window.findViewById(R.id.textTitle)).getText().toString());
        // The car is parked, so the speed reads 0 km/h.
        assertEquals("0 km/h", ((TextView) window.findViewById(R.id.textSpeed)).getText().toString());
        assertTrue(((TextView) window.findViewById(R.id.textDate)).getText().length() > 0);
        String noAddress = app().getString(R.string.label_no_address);
        // The address is filled in later; for this position it resolves to the no-address label.
        runUntil("the address", () -> noAddress.equals(((TextView) map.getInfoWindowView().findViewById(R.id.textAddress)).getText().toString()));

        Intent share = popupAction(map, marker, R.id.btnShareLocation);
        // The share action starts a chooser whose wrapped ACTION_SEND carries text including the
        // latitude at four decimals.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(String.format(java.util.Locale.ENGLISH, "%.4f", position.latitude)));
        // Navigation and map actions put the unrounded coordinates into their URIs.
        assertEquals("google.navigation:q=" + position.latitude + "," + position.longitude, popupAction(map, marker, R.id.btnGoToCar).getDataString());
        assertEquals("geo:0,0?q=" + position.latitude + "," + position.longitude, popupAction(map, marker, R.id.btnShowOnMap).getDataString());

        map.performInfoWindowClick(marker);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnShowHistory).performClick();
        runUntil("the car's history", () -> main.getSupportFragmentManager().findFragmentByTag("TRIP_ON_MAP") != null);
        // The history fragment receives the car's id under selected_car_id.
        assertEquals(car.getId(), main.getSupportFragmentManager().findFragmentByTag("TRIP_ON_MAP").getArguments().getInt("selected_car_id"));
    }

    private static Intent popupAction(GoogleMap map, Marker marker, int button)
    {
        map.performInfoWindowClick(marker);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(button).performClick();
        // getNextStartedActivity takes the intent off the queue, so each call returns the activity
        // started by this button.
        return shadowOf(app()).getNextStartedActivity();
    }

    static GoogleMap openMap(MainActivity main, String tag)
    {
        // The fragment can be added before its map is set, so both conditions are needed before
        // the field is returned.
        runUntil("the map", () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((MapFragment) main.getSupportFragmentManager().findFragmentByTag(tag))._map != null);
        return ((MapFragment) main.getSupportFragmentManager().findFragmentByTag(tag))._map;
    }

    /** The icon view the fragment drew the last car marker from. */
    private static ImageView markerIcon(MainActivity main) throws Exception
    {
        // _markerIcon is private to CarOnMapFragment, so it is read by reflection.
        Field field = CarOnMapFragment.class.getDeclaredField("_markerIcon");
        field.setAccessible(true);
        return (ImageView) field.get(main.getSupportFragmentManager().findFragmentByTag("CAR_ON_MAP"));
    }
}
