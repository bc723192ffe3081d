/*
 * Builds a message dialog from the dialog params' title and message, with a single OK button that
 * reports to the params' click listener. Without params it has no title, text or button.
 */
package com.pelritec.core.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelritec.core.R;

public class SimpleWarningDialog extends MainDialog {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = createDialog();
        if (getDialogParams() != null) {
            builder.setTitle(getDialogParams().getTitle());
            builder.setMessage(getDialogParams().getMessage());
            builder.setPositiveButton(R.string.ok, getDialogParams().getOnClickListener());
        }
        return builder.create();
    }
}
