/*
 * Builds a two-button confirmation dialog from the dialog params: the title, message and button
 * labels come from them. Both buttons share the params' click listener, which tells them apart by
 * the button id it receives. Without params the dialog is blank.
 */
package com.pelritec.core.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SimpleConfirmDialog extends MainDialog {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = createDialog();
        if (getDialogParams() != null) {
            builder.setTitle(getDialogParams().getTitle());
            builder.setMessage(getDialogParams().getMessage());
            builder.setPositiveButton(getDialogParams().getPositiveResId(), getDialogParams().getOnClickListener());
            builder.setNegativeButton(getDialogParams().getNegativeResId(), getDialogParams().getOnClickListener());
        }
        return builder.create();
    }
}
