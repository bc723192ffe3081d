/*
 * Base for dialog fragments that build an AlertDialog and route its positive, negative and neutral
 * buttons to a click listener held by a DialogParamsHolder. Callers hand in the holder through
 * setDialogParams before the dialog starts. onStart dismisses the dialog when no holder was set,
 * and setButtonOnClick also dismisses when the dialog or holder is missing. The mode starts from
 * the subclass's getDefault and is replaced by the holder's mode when a non-null holder is set.
 * _isActive is true only between onStart and onStop.
 */
package com.prilevel.androidtools.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.prilevel.androidtools.activity.ControllerActivity;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.interfaces.DIALOG_MODE;

public abstract class MainDialog extends DialogFragment {
    public static final String TAG = "dialog";
    protected boolean _isActive = false;
    private DialogParamsHolder _dialogParams;
    /**
     * Set during construction by calling the subclass's getDefault. setDialogParams replaces it
     * only for a non-null holder, so passing null keeps the previous mode.
     */
    private DIALOG_MODE _mode = getDefault();

    public boolean isActive() {
        return _isActive;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The holder lives only in this field. A fragment instance the system recreates starts
        // with it null, so the dialog closes instead of showing without params.
        if (_dialogParams == null) {
            dismissAllowingStateLoss();
            return;
        }

        _isActive = true;
    }

    @Override
    public void onStop() {
        _isActive = false;

        super.onStop();
    }

    /**
     * Assumes the subclass created an android.app.AlertDialog; any other Dialog type makes this
     * cast throw ClassCastException.
     */
    @Override
    public AlertDialog getDialog() {
        return (AlertDialog) super.getDialog();
    }

    @NonNull
    protected AlertDialog.Builder createDialog() {
        return new AlertDialog.Builder(getContext());
    }

    @NonNull
    protected AlertDialog.Builder createDialog(int themeResId) {
        return new AlertDialog.Builder(getContext(), themeResId);
    }

    abstract public DIALOG_MODE getDefault();

    /**
     * Class.cast returns null when no holder is set and throws ClassCastException when the holder
     * is not a T.
     */
    @SuppressWarnings("unchecked")
    protected <T extends DialogParamsHolder> T getDialogParams(Class<T> ext) {
        return ext.cast(_dialogParams);
    }

    protected DialogParamsHolder getDialogParams() {
        return _dialogParams;
    }

    public ControllerActivity getControllerActivity() {
        return (ControllerActivity) getActivity();
    }

    public void setDialogParams(DialogParamsHolder dialogParams) {
        _dialogParams = dialogParams;

        if (dialogParams != null)
            _mode = dialogParams.getMode();
    }

    public DIALOG_MODE getMode() {
        return _mode;
    }

    /**
     * getButton returns null for buttons the dialog does not have, and those are skipped. The
     * params are read at click time, so a later setDialogParams changes which listener runs.
     * Replacing the button's listener also bypasses the dialog's automatic dismiss on click.
     */
    private void setButtonClick(final AlertDialog dialog, final int buttonId) {
        Button button = dialog.getButton(buttonId);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    getDialogParams().getOnClickListener().onClick(getDialog(), buttonId);
                }
            });
        }
    }

    /**
     * AlertDialog buttons exist only once the dialog is shown, so this must run after show. Called
     * earlier, getButton returns null and the buttons keep their default behaviour.
     */
    public void setButtonOnClick() {
        AlertDialog dialog = getDialog();
        if (dialog == null || getDialogParams() == null) {
            dismiss();
            return;
        }

        setButtonClick(dialog, DialogInterface.BUTTON_POSITIVE);
        setButtonClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        setButtonClick(dialog, DialogInterface.BUTTON_NEUTRAL);
    }
}
