/*
 * Builds a dialog whose only content is the progress layout, with no title or buttons. When no
 * dialog params are set, it stays empty.
 */
package com.pelritec.core.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelritec.core.R;

public class ProgressDialog extends MainDialog {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = createDialog();
        if (getDialogParams() != null) {
            builder.setView(R.layout.dialog_progress);
        }
        return builder.create();
    }
}
