/*
 * Lists every car as a checkbox so the user can choose which cars are selected, and stores that
 * choice on each CarDataHolder. Binding attaches a per-car change listener that writes the checked
 * state into the car, plus a shared click listener that notifies the dialog's select-all callback
 * after each tap. Filtering works like the plain filter adapter: a case-insensitive name substring
 * match over the sorted cars, or all cars for an empty query.
 */
package com.pelritec.core.android.adapter.carlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.pelritec.core.R;
import com.pelritec.core.android.adapter.FilterAdapter;
import com.pelritec.core.android.dialog.CarFilterDialog;
import com.pelritec.core.android.holder.car.CarDataHolder;

import java.util.ArrayList;
import java.util.List;

public class CarListOnMapFilterAdapter extends FilterAdapter<CarListOnMapFilterAdapter.ViewHolder> {

    /**
     * A single shared instance; onClick fires for taps but not for setChecked during binding, so
     * the callback runs only on user changes.
     */
    private View.OnClickListener _cbClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _selectAllStateChanged.onCheckedChanged();
        }
    };
    private CarFilterDialog.SelectAllStateChanged _selectAllStateChanged;

    @Override
    public CarListOnMapFilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_cars_filter, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        setItemViewHolder(holder, position);
    }

    private void setItemViewHolder(ViewHolder holder, int position) {
        CarDataHolder car = getItem(position);
        AppCompatCheckBox cb = holder.getCheckBox();

        cb.setText(car.getName());
        // The new listener must be attached before setChecked; otherwise a recycled checkbox would
        // still carry the previous car's listener, and setChecked would overwrite that car's
        // selection.
        cb.setOnCheckedChangeListener(new CheckBoxChangeListener(car));
        // This fires the car's own listener, which only writes the same value back.
        cb.setChecked(car.isSelected());
        cb.setOnClickListener(_cbClick);
    }

    public CarListOnMapFilterAdapter(Context context, CarFilterDialog.SelectAllStateChanged selectAllStateChanged) {
        super(false, context.getResources().getInteger(R.integer.filter_query_trigger_limit));
        _selectAllStateChanged = selectAllStateChanged;
    }

    @Override
    protected List<CarDataHolder> getFilteredCarList(CharSequence constraint) {
        if (TextUtils.isEmpty(constraint)) {
            return _carDataController.getCars().getSorted();
        }

        List<CarDataHolder> results = new ArrayList<>();
        String filterPattern = constraint.toString().toLowerCase();

        for (CarDataHolder car : _carDataController.getCars().getSorted()) {
            if (car.getName().toLowerCase().contains(filterPattern)) {
                results.add(car);
            }
        }

        return results;
    }

    /**
     * Selection lives on the CarDataHolder, so it survives row recycling and refiltering.
     */
    private class CheckBoxChangeListener implements CompoundButton.OnCheckedChangeListener {

        private CarDataHolder _car;

        public CheckBoxChangeListener(CarDataHolder car) {
            _car = car;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            _car.setSelected(isChecked);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatCheckBox _checkBox;

        public AppCompatCheckBox getCheckBox() {
            return _checkBox;
        }

        ViewHolder(View view) {
            super(view);
            _checkBox = view.findViewById(R.id.cbCarsFilterItem);
        }
    }
}
