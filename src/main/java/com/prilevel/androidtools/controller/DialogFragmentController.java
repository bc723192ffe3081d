/*
 * Prepares a fragment transaction that removes any fragment tagged "dialog", then show asks the
 * subclass for a dialog for the params' mode and commits it under the same tag, so a new dialog
 * replaces the old one. build creates a MainDialog subclass by reflection with the given params,
 * and falls back to the subclass's getMainDialog when creation fails.
 */
package com.prilevel.androidtools.controller;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prilevel.androidtools.dialog.MainDialog;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.interfaces.DIALOG_MODE;

public abstract class DialogFragmentController {
    private FragmentTransaction _fragmentTransaction;
    private DialogParamsHolder _dialogParams;


    protected DialogFragmentController(DialogParamsHolder dialogParams, FragmentManager fm) {
        // The transaction begun here is committed by dialog.show, so one controller serves a
        // single show call.
        _fragmentTransaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog");
        if (prev != null) {
            _fragmentTransaction.remove(prev);
        }
        _dialogParams = dialogParams;
    }

    protected abstract DialogFragment getDialog(DIALOG_MODE dialogMode, DialogParamsHolder dialogParams);

    public DialogFragment show() {
        DialogFragment dialog = getDialog(_dialogParams.getMode(), _dialogParams);
        if (dialog == null) {
            // Returning null leaves the transaction uncommitted, so an earlier dialog is not
            // removed either.
            return null;
        }
        dialog.show(_fragmentTransaction, "dialog");
        return dialog;
    }

    protected MainDialog build(Class cls, DialogParamsHolder dialogParams) {
        try {
            // newInstance needs an accessible no-argument constructor; a class that is not a
            // MainDialog throws ClassCastException, which is not caught.
            MainDialog dialog = (MainDialog) cls.newInstance();
            dialog.setDialogParams(dialogParams);
            return dialog;
        } catch (InstantiationException | IllegalAccessException e) {
            // Instantiation or access failures fall back to the subclass's default dialog, which
            // does not receive dialogParams here.
            return getMainDialog();
        }
    }

    protected abstract MainDialog getMainDialog();
}
