/*
 * Per-user settings for car selection, stored in a preferences file named after the logged-in
 * username. The constructor reads the username from the base preferences and then switches to that
 * user's file. When nobody is logged in, the base file stays in use.
 */
package com.pelritec.core.android.controller.preferences;

import android.content.Context;
import android.text.TextUtils;

import com.pelritec.core.android.holder.car.CarDataHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PrivatePreferencesController extends PreferencesController {
    public PrivatePreferencesController(Context context) {
        super(context);
        String username = getUsername();

        if (!TextUtils.isEmpty(username)) {
            setPreferences(context.getSharedPreferences(username, Context.MODE_PRIVATE));
        }
    }

    //Key methods group
    private static final String ACTIVE_CAR_ID = "active_car_id";
    private static final String SELECTED_CARS = "selected_cars";
    private static final String SELECTED_ALL = "selected_all";
    private static final String CARS_COUNT = "cars_count";

    //Getters methods group
    @Override
    public int getActiveCarId() {
        // Returns -1 when no active car has been stored.
        return getEditorValue(ACTIVE_CAR_ID, -1);
    }

    public boolean isSelectAll() {
        // With nothing stored, all cars count as selected.
        return getEditorValue(SELECTED_ALL, true);
    }

    public List<Integer> getSelectedCars() {
        String cars = getEditorValue(SELECTED_CARS, "[]");
        Gson gson = new Gson();
        // Parses the stored JSON array; with nothing stored, the text "[]" gives an empty list.
        return gson.fromJson(cars, new TypeToken<ArrayList<Integer>>() {
        }.getType());
    }

    public int getCarsCount() {
        // Returns zero when no count has been stored.
        return getEditorValue(CARS_COUNT, 0);
    }

    //Setters methods group
    @Override
    public void setActiveCarId(int carId) {
        setEditorValue(ACTIVE_CAR_ID, carId);
    }

    public void setSelectAll(boolean selectAll) {
        setEditorValue(SELECTED_ALL, selectAll);
    }

    public void setSelectedCars(List<CarDataHolder> cars) {
        setEditorValue(SELECTED_CARS, cars.toString());
    }

    public void setCarsCount(int carsCount) {
        setEditorValue(CARS_COUNT, carsCount);
    }
}
