/*
 * Callbacks for the session flow: open the main screen, close the progress dialog, or report
 * errors.
 */
package com.pelritec.core.android.interfaces;

public interface OnSessionRemindListener
{
    void startMainActivity();
    void dismissProgressDialog();
    void showTCPClientError(int errorCode);
    void showLoginErrorDialog(int errorCode);
    void showVersionTooOldDialog();
}
