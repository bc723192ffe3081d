/*
 * Maps this app's fragment keys to screens for the shared base FragmentController, which calls
 * getFragment with a key. setInstance registers a new instance with the base class. A few screens
 * are obtained through FactoryCreator.getFactory instead of a constructor.
 */
package com.pelritec.core.android.controller;

import com.pelritec.core.FactoryCreator;
import com.pelritec.core.android.fragment.CarInfoFragment;
import com.pelritec.core.android.fragment.CarOnMapFragment;
import com.pelritec.core.android.fragment.CarSettingsFragment;
import com.pelritec.core.android.fragment.CarsOnMapFragment;
import com.pelritec.core.android.fragment.EditCarDataFragment;
import com.pelritec.core.android.fragment.EditUserDataFragment;
import com.pelritec.core.android.fragment.EventsHistoryFragment;
import com.pelritec.core.android.fragment.MainFragment;
import com.pelritec.core.android.fragment.MenuFragment;
import com.pelritec.core.android.fragment.SettingsFragment;
import com.pelritec.core.android.fragment.TripListFragment;
import com.pelritec.core.android.fragment.TripOnMapFragment;
import com.pelritec.core.android.fragment.registration.CarDataFragment;
import com.pelritec.core.android.fragment.registration.ImeiFragment;
import com.pelritec.core.android.fragment.registration.UserDataFragment;
import com.pelritec.core.constants.EnumConstants;
import com.prilevel.androidtools.interfaces.FRAGMENT;

public class FragmentController extends com.prilevel.androidtools.controller.FragmentController{

    public static void setInstance(){
        setInstance(new FragmentController());
    }

    @Override
    protected MainFragment getFragment(FRAGMENT key){
        // Every key reaching this controller must be an EnumConstants.FRAGMENT, or the cast throws
        // ClassCastException.
        return getFragment((EnumConstants.FRAGMENT) key);
    }

    private MainFragment getFragment(EnumConstants.FRAGMENT key){

        MainFragment fragment = null;

        switch (key) {
            case MENU:
                fragment = new MenuFragment();
                break;
            case CAR_INFO:
                // Built through FactoryCreator.getFactory rather than new, as are the trip list
                // and trip map screens below.
                fragment = FactoryCreator.getFactory(CarInfoFragment.class);
                break;
            case EVENT_HISTORY:
                fragment = new EventsHistoryFragment();
                break;
            case CAR_ON_MAP:
                fragment = new CarOnMapFragment();
                break;
            case CARS_ON_MAP:
                fragment = new CarsOnMapFragment();
                break;
            case SETTINGS:
                fragment = new SettingsFragment();
                break;
            case CAR_SETTINGS:
                fragment = new CarSettingsFragment();
                break;
            case TRIP_LIST:
                fragment = FactoryCreator.getFactory(TripListFragment.class);
                break;
            case TRIP_ON_MAP:
                fragment = FactoryCreator.getFactory(TripOnMapFragment.class);
                break;

            case REGISTRATION_IMEI:
                fragment = new ImeiFragment();
                break;
            case REGISTRATION_CAR_DATA:
                fragment = new CarDataFragment();
                break;
            case REGISTRATION_USER_DATA:
                fragment = new UserDataFragment();
                break;
            case EDIT_CAR_DATA:
                fragment = new EditCarDataFragment();
                break;
            case EDIT_USER_DATA:
                fragment = new EditUserDataFragment();
                break;
        }
        return fragment;
    }

}
