package com.pelritec.core.android.interfaces;

/**
 * Callbacks for the outcome of a session attempt.
 */
public interface OnSessionRemindListener
{
    void startMainActivity();
    void dismissProgressDialog();
    void showTCPClientError(int messageErrorId);
    void showLoginErrorDialog(int messageErrorId);
    void showVersionTooOldDialog();
}
