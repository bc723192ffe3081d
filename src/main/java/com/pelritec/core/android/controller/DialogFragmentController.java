/*
 * Maps this app's dialog keys to concrete dialog fragments for the shared base controller, and
 * sets whether each one can be cancelled. Instances come only from make, and the base class calls
 * getDialog with the key and parameters.
 */
package com.pelritec.core.android.controller;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pelritec.core.android.dialog.CarFilterDialog;
import com.pelritec.core.android.dialog.ProgressDialog;
import com.pelritec.core.android.dialog.SimpleConfirmDialog;
import com.pelritec.core.android.dialog.SimpleWarningDialog;
import com.pelritec.core.constants.EnumConstants;
import com.prilevel.androidtools.dialog.MainDialog;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.interfaces.DIALOG_MODE;

public class DialogFragmentController extends com.prilevel.androidtools.controller.DialogFragmentController{

    private DialogFragmentController(DialogParamsHolder dps,FragmentManager fm){
        super(dps,fm);
    }

    @Override
    protected DialogFragment getDialog(DIALOG_MODE key, DialogParamsHolder dps){
        // Every key reaching this controller must be an EnumConstants.DIALOG_MODE, or the cast
        // throws ClassCastException.
        return getDialog((EnumConstants.DIALOG_MODE) key,dps);
    }

    @Override
    protected MainDialog getMainDialog(){
        return new com.pelritec.core.android.dialog.MainDialog();
    }

    /**
     * Warning and car-filter dialogs cannot be dismissed by cancelling, progress dialogs can, and
     * confirm dialogs keep whatever build gives them. A key without a case returns null.
     */
    private DialogFragment getDialog(EnumConstants.DIALOG_MODE key, DialogParamsHolder dps){

        DialogFragment dialog = null;

        switch (key) {
            case SIMPLE_WARNING:
                dialog = build(SimpleWarningDialog.class, dps);
                dialog.setCancelable(false);
                break;
            case SIMPLE_CONFIRM:
                dialog = build(SimpleConfirmDialog.class, dps);
                break;
            case CAR_FILTER:
                dialog = build(CarFilterDialog.class, dps);
                dialog.setCancelable(false);
                break;
            case PROGRESS:
                dialog = build(ProgressDialog.class, dps);
                dialog.setCancelable(true);
                break;
        }

        return dialog;
    }

    public static DialogFragmentController make(DialogParamsHolder dps,FragmentManager fm){
        return new DialogFragmentController(dps,fm);
    }

}
