/*
 * Filters the controller's sorted cars by name on the device, using a case-insensitive substring
 * match; an empty query returns the whole sorted list.
 */
package com.pelritec.core.android.adapter.carlist;

import android.content.Context;
import android.text.TextUtils;

import com.pelritec.core.R;
import com.pelritec.core.android.holder.car.CarDataHolder;

import java.util.ArrayList;
import java.util.List;

public class CarListFilterAdapter extends CarListAdapter {

    public CarListFilterAdapter(Context context) {
        super(context, context.getResources().getInteger(R.integer.filter_query_trigger_limit));
    }

    @Override
    protected List<CarDataHolder> getFilteredCarList(CharSequence constraint) {
        if (TextUtils.isEmpty(constraint)) {
            return _carDataController.getCars().getSorted();
        }

        List<CarDataHolder> results = new ArrayList<>();
        // Both sides are lower-cased, so "bus" matches a car named "City Bus 2".
        String filterPattern = constraint.toString().toLowerCase();

        for (CarDataHolder car : _carDataController.getCars().getSorted()) {
            if (car.getName().toLowerCase().contains(filterPattern)) {
                results.add(car);
            }
        }
        return results;
    }
}
