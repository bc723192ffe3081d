/*
 * Shows a dialog where the user picks which cars to show, with a search box and a select-all
 * checkbox above the list. Ticking rows or the checkbox changes the selection on the shared car
 * data at once. Save writes the selection into per-user preferences, while Close restores the
 * selection last saved there. Button clicks are routed through an inner listener that wraps the
 * caller's listener, and the caller is only told after the checks pass, just before the dialog
 * closes.
 */
package com.pelritec.core.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelritec.core.R;
import com.pelritec.core.android.adapter.carlist.CarListOnMapFilterAdapter;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.controller.preferences.PrivatePreferencesController;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.android.holder.car.CarsHolder;
import com.prilevel.androidtools.helper.KeyboardHelper;

import java.util.ArrayList;
import java.util.List;

public class CarFilterDialog extends MainDialog {
    private CarListOnMapFilterAdapter _adapter;
    private PrivatePreferencesController _preferences;
    private AppCompatCheckBox _cbSelectAll;

    public interface OnSelectAllStateChanged {
        void onCheckedChanged();
    }

    /**
     * Called by the list adapter when a row changes. The checkbox is ticked only when the selected
     * count equals the total; with no cars at all this is 0 equals 0, so it is ticked.
     */
    public class SelectAllStateChanged implements OnSelectAllStateChanged {
        @Override
        public void onCheckedChanged() {
            CarsHolder cars = CarDataController.getInstance().getCars();
            boolean allSelected = cars.getSelected().size() == cars.values().size();
            _cbSelectAll.setChecked(allSelected);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Both fields must exist before setUpDialog, which reads the saved select-all flag and
        // binds the adapter.
        _preferences = new PrivatePreferencesController(getContext());
        _adapter = new CarListOnMapFilterAdapter(requireContext(), new SelectAllStateChanged());
        AlertDialog.Builder builder = createDialog();
        // Without dialog params the dialog has no title, content or buttons.
        if (getDialogParams() != null) {
            builder.setTitle(getDialogParams().getTitle());
            setUpDialog(builder);
            // No listener is given here; onStart installs DialogBtnClickListener on the dialog
            // params.
            builder.setPositiveButton(R.string.save, null);
            builder.setNegativeButton(R.string.close, null);
        }

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // The wrapper's field captures the caller's listener when the wrapper is constructed.
            // That happens before setOnClickListener replaces it, so the caller's listener can
            // still be reached from dialogDismiss.
            getDialogParams().setOnClickListener(new DialogBtnClickListener());
            setButtonOnClick();
        }
    }

    private void setUpDialog(AlertDialog.Builder builder) {
        View content = LayoutInflater.from(getContext()).inflate(R.layout.dialog_cars_filter, null);
        setUpList(content.findViewById(R.id.listView));
        EditText etFilter = content.findViewById(R.id.editText);
        etFilter.addTextChangedListener(_editTextWatcher);
        etFilter.setOnFocusChangeListener(_onFocusChangeListener);
        _cbSelectAll = content.findViewById(R.id.cbCarsFilterItem);
        _cbSelectAll.setChecked(_preferences.isSelectAll());
        _cbSelectAll.setOnClickListener(_selectAllClicked);

        builder.setView(content);
    }

    private void setUpList(RecyclerView listView) {
        listView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setAdapter(_adapter);
        // Keeps up to 20 spare row views of view type 0 for reuse.
        listView.getRecycledViewPool().setMaxRecycledViews(0, 20);
    }

    private View.OnClickListener _selectAllClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the checkbox state to the cars holder's setSelected and redraws all rows to
            // match.
            CarDataController.getInstance().getCars().setSelected(_cbSelectAll.isChecked());
            _adapter.notifyDataSetChanged();
        }
    };

    private TextWatcher _editTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filters the list on every change of the search text.
            _adapter.getFilter().filter(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Select-all is hidden while a search term is typed.
            _cbSelectAll.setVisibility(s.length() > 0 ? View.GONE : View.VISIBLE);
        }
    };

    private View.OnFocusChangeListener _onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Hides the keyboard once the search box loses focus.
            if (!hasFocus)
                KeyboardHelper.hideKeyboard(requireContext(), v);
        }
    };


    private class DialogBtnClickListener implements DialogInterface.OnClickListener {
        /**
         * Initialized when the wrapper is created, so it holds the caller's listener and not this
         * wrapper.
         */
        private DialogInterface.OnClickListener listener = getDialogParams().getOnClickListener();

        @Override
        public void onClick(DialogInterface dialog, int id) {
            List<CarDataHolder> carsSelected;
            switch (id) {
                case DialogInterface.BUTTON_NEGATIVE:
                    // Close discards unsaved changes: each car is re-selected if select-all was
                    // saved or if its id is in the saved list.
                    boolean selectedAll = _preferences.isSelectAll();
                    List<Integer> selectedCars = _preferences.getSelectedCars();

                    for (CarDataHolder car : CarDataController.getInstance().getCars().values()) {
                        car.setSelected(selectedAll || selectedCars.contains(car.getId()));
                    }
                    dialogDismiss(id);
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // With select-all checked the saved list is cleared, since the flag alone
                    // marks every car selected.
                    if (_cbSelectAll.isChecked()) {
                        _preferences.setSelectAll(_cbSelectAll.isChecked());
                        _preferences.setSelectedCars(new ArrayList<>());
                        dialogDismiss(id);
                    } else {
                        carsSelected = CarDataController.getInstance().getCars().getSelected();
                        if (!carsSelected.isEmpty()) {
                            _preferences.setSelectAll(_cbSelectAll.isChecked());
                            _preferences.setSelectedCars(carsSelected);
                            dialogDismiss(id);
                        } else {
                            // With no car selected nothing is saved and the dialog stays open.
                            Toast.makeText(getContext(), R.string.error_select_one_or_more_cars, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
        }

        private void dialogDismiss(int id) {
            // The caller is notified before the dialog is dismissed.
            listener.onClick(getDialog(), id);
            dismiss();
        }
    }
}
