/*
 * Binds a car details form and moves data between it and a CarDetailsHolder. The form has edit
 * fields for name, model, licence plate and year, plus spinners for engine and colour. The
 * constructor wires the views, validators and spinner adapters. setCarDetails fills the form for
 * editing, getCarDetails(Context) validates the form and reads it back, and isModified compares
 * the form against an original holder. Engine and colour both travel as spinner positions, so the
 * colours array and the COLOR enum are relied on to share one order.
 */
package com.pelritec.core.android.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelritec.core.R;
import com.pelritec.core.android.adapter.SimpleArrayAdapter;
import com.pelritec.core.android.holder.car.CarDetailsHolder;
import com.pelritec.core.android.validator.LicensePlateValidator;
import com.pelritec.core.android.validator.YearValidator;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.tools.Functions;
import com.prilevel.androidtools.ui.ValidEditText;

public class CarDetailsHelper {

    private ValidEditText _editName;
    private Spinner _spinnerEngine;
    private Spinner _spinnerColor;
    private ValidEditText _editModel;
    private ValidEditText _editLicensePlate;
    private ValidEditText _editYear;

    /**
     * Cancel and submit share buttonsListener, so the caller tells them apart by view id. setUp
     * runs last because it needs the fields already looked up.
     */
    public CarDetailsHelper(View parent, View.OnClickListener buttonsListener) {
        _editName = parent.findViewById(R.id.editName);
        _editModel = parent.findViewById(R.id.editModel);
        _editLicensePlate = parent.findViewById(R.id.editLicensePlate);
        _spinnerEngine = parent.findViewById(R.id.spinnerEngine);
        _spinnerColor = parent.findViewById(R.id.spinnerColor);
        _editYear = parent.findViewById(R.id.editYear);
        _editYear.setValidator(new YearValidator());

        parent.findViewById(R.id.btnCancel).setOnClickListener(buttonsListener);
        parent.findViewById(R.id.btnSubmit).setOnClickListener(buttonsListener);

        setUp(parent.getContext());
    }

    /**
     * Create and return car details holder if all car details are valid, otherwise return null.
     *
     * @param context Context.
     * @return Car details holder.
     */
    public CarDetailsHolder getCarDetails(Context context) {
        // Verify all car details before saving
        if (isValid(context)) {
            // The form is read only after every field passes validation; on failure the user has
            // already seen a toast, and null comes back.
            return getCarDetails();
        }

        return null;
    }

    /**
     * Sets car details on UI for editing.
     *
     * @param carDetails Car details holder.
     */
    public void setCarDetails(CarDetailsHolder carDetails) {
        _editName.setText(carDetails.getName());
        _editName.setSelection(_editName.length());
        // A null or empty model or plate is skipped, leaving that field's current text untouched;
        // the name, by contrast, is always written.
        if (!TextUtils.isEmpty(carDetails.getModel())) {
            _editModel.setText(carDetails.getModel());
            _editModel.setSelection(_editModel.length());
        }
        if (!TextUtils.isEmpty(carDetails.getLicensePlate())) {
            _editLicensePlate.setText(carDetails.getLicensePlate());
            _editLicensePlate.setSelection(_editLicensePlate.length());
        }

        // An engine of -1 means unset and leaves the spinner on its current item; any other value
        // is used directly as a spinner position.
        if (carDetails.getEngine() > -1) {
            _spinnerEngine.setSelection(carDetails.getEngine());
        }
        if (!TextUtils.isEmpty(carDetails.getColor())) {
            // The stored colour is a COLOR constant name, and its ordinal is the spinner position:
            // the third constant selects position 2. A name not in COLOR makes valueOf throw
            // IllegalArgumentException.
            _spinnerColor.setSelection(EnumConstants.COLOR.valueOf(carDetails.getColor()).ordinal());
        }
        // Year 0 means no year, the same 0 that getCarDetails passes as its fallback when reading
        // the field.
        if (carDetails.getYear() > 0) {
            _editYear.setText(String.valueOf(carDetails.getYear()));
        }
    }

    /**
     * Checks if at least one car detail was changed.
     *
     * @param carDetails Original car details holder.
     * @return True if at least one car detail changed.
     */
    public boolean isModified(CarDetailsHolder carDetails) {
        CarDetailsHolder holder = getCarDetails();

        // Name, Model, License Plate and Color of the original must be non-null. An unset engine
        // (-1) or an empty color leaves its spinner on the first item, which is then no change.
        return !carDetails.getName().equals(holder.getName())
                || !carDetails.getModel().equals(holder.getModel())
                || !carDetails.getLicensePlate().equals(holder.getLicensePlate())
                || !(TextUtils.isEmpty(carDetails.getColor()) ? EnumConstants.COLOR.values()[0].name() : carDetails.getColor()).equals(holder.getColor())
                || Math.max(carDetails.getEngine(), 0) != holder.getEngine()
                || carDetails.getYear() != holder.getYear();
    }

    /**
     * Reads the current form without validating it, which lets isModified compare even while
     * fields show errors.
     */
    private CarDetailsHolder getCarDetails() {
        CarDetailsHolder holder = new CarDetailsHolder();
        holder.setName(_editName.getString());                                              // String
        holder.setModel(_editModel.getString());                                            // String
        holder.setLicensePlate(_editLicensePlate.getString());                              // String
        // The selected item id is taken as the engine value and, below, as an index into COLOR.
        // This round-trips with setCarDetails, which selects by position, only if the adapter's
        // ids equal positions.
        holder.setEngine((int) _spinnerEngine.getSelectedItemId());                         // int
        holder.setYear(Functions.getInstance().toInt(_editYear.getString(), 0));    // int
        holder.setColor(EnumConstants.COLOR.values()[(int) _spinnerColor.getSelectedItemId()].name());    // String

        return holder;
    }

    /**
     * All four text fields are validated before any is checked, so each shows its own error state
     * at once. Only the first failing field, in the order name, model, plate, year, gets focus and
     * a toast. The spinners are not validated.
     */
    private boolean isValid(Context context) {
        _editName.validate();
        _editModel.validate();
        _editLicensePlate.validate();
        _editYear.validate();

        if (_editName.isError()) {
            _editName.requestFocus();
            Toast.makeText(context, R.string.error_empty_car_name, Toast.LENGTH_LONG).show();
            return false;
        } else if (_editModel.isError()) {
            _editModel.requestFocus();
            Toast.makeText(context, R.string.error_empty_model, Toast.LENGTH_LONG).show();
            return false;
        } else if (_editLicensePlate.isError()) {
            _editLicensePlate.requestFocus();
            Toast.makeText(context, R.string.error_empty_license_plate, Toast.LENGTH_LONG).show();
            return false;
        } else if (_editYear.isError()) {
            _editYear.requestFocus();
            Toast.makeText(context, R.string.error_empty_year, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private void setUp(Context context) {
        _editLicensePlate.setValidator(new LicensePlateValidator());

        // Both spinners take their entries from string arrays, and the position in the colours
        // array must match COLOR's constant order for reads and writes to agree.
        _spinnerEngine.setAdapter(new SimpleArrayAdapter(context, R.drawable.ic_engine_type, context.getResources().getStringArray(R.array.engines)));
        _spinnerColor.setAdapter(new SimpleArrayAdapter(context, R.drawable.ic_color, context.getResources().getStringArray(R.array.colors)));
    }

}
