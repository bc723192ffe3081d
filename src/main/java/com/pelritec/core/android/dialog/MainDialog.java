/*
 * Makes getDefault return this app's UNKNOWN dialog mode for the base dialog class and the dialogs
 * built on it here.
 */
package com.pelritec.core.android.dialog;

import com.pelritec.core.constants.EnumConstants;
import com.prilevel.androidtools.interfaces.DIALOG_MODE;

public class MainDialog extends com.prilevel.androidtools.dialog.MainDialog {
    @Override
    public DIALOG_MODE getDefault() {
        return EnumConstants.DIALOG_MODE.UNKNOWN;
    }
}
