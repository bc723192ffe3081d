/*
 * Runs the login screen: it checks the typed username and password, then opens a TCP client whose
 * onConnected callback registers a login-answer listener and sends a LoginRequest. A zero error
 * code in the answer stores the session, loads the cars, opens the Firebase database for that user
 * and cancels notifications. The socket actions then go straight to MainActivity when cars exist,
 * or hand off to a SessionRemindHelper when the car list is empty. A negative result reaches the
 * error dialogs or the toast through SessionRemindListener on the UI thread. Demo mode skips the
 * server entirely, and onStop tears down the client and the progress dialog.
 */
package com.pelritec.core.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.pelritec.core.R;
import com.pelritec.core.android.controller.DialogFragmentController;
import com.pelritec.core.android.controller.NotificationController;
import com.pelritec.core.android.helper.SessionRemindHelper;
import com.pelritec.core.android.interfaces.OnSessionRemindListener;
import com.pelritec.core.android.service.FirebaseDatabaseService;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.network.TCPClient;
import com.pelritec.core.network.protocol.ErrorCodes;
import com.pelritec.core.network.protocol.answers.LoginAnswer;
import com.pelritec.core.network.protocol.requests.LoginRequest;
import com.prilevel.androidtools.Answers;
import com.prilevel.androidtools.controller.AnimationController;
import com.prilevel.androidtools.helper.ConnectivityHelper;
import com.prilevel.androidtools.helper.KeyboardHelper;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.network.SocketClientInterfaces;

public class LoginActivity extends ControllerActivity {
    private EditText _editUsername;
    private EditText _editPassword;
    private ImageButton _btnDemo;
    private View _layoutDemo;
    /**
     * Non-null only between startTcpClient and stopTcpClient; socket callbacks check it for null
     * because a stop may run before they fire.
     */
    private TCPClient _tcpClient;
    /**
     * Holds the one progress dialog on screen; showProgressDialog dismisses any earlier one before
     * replacing it.
     */
    private DialogFragment _progressDialog;
    /**
     * Created only in onPositiveResult when the car list is empty; stopTcpClient stops it and sets
     * it back to null.
     */
    private SessionRemindHelper _sessionRemindHelper;

    private TextWatcher _textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A count of zero means the edit inserted no characters, as with a backspace, so
            // shortening the username wipes the password. Deleting the last letter of a
            // four-letter name gives before=1 and count=0, which clears it, while typing gives
            // count of at least 1 and keeps it.
            if (count == 0) {
                _editPassword.setText("");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextView.OnEditorActionListener _onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(final TextView textView, final int actionId, KeyEvent event) {
            // Only the password field gets this listener, but the id check keeps other fields from
            // triggering a login.
            if (textView.getId() == R.id.editPassword) {
                KeyboardHelper.hideKeyboard(LoginActivity.this);
                // The keyboard hides for any editor action, but a login starts only on Done with a
                // non-empty password; login() still rejects an empty username.
                if (textView.length() > 0 && actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                }
            }
            // Returning true for every action consumes it, so the keyboard's default handling
            // never runs for this field.
            return true;
        }
    };

    /**
     * One listener serves all four buttons and branches on the clicked view's id; unknown ids do
     * nothing.
     */
    private View.OnClickListener _onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnSubmit) {
                login();
            } else if (id == R.id.btnDemo) {
                handleDemoClick();
            } else if (id == R.id.btnShowDemo) {
                handleStartDemoClick();
            } else if (id == R.id.btnRegister) {
                // RegisterActivity opens on top without finishing this screen, so going back
                // returns here.
                Intent registerIntent = new Intent(getApplicationContext(), RegisterActivity.class);
                startActivity(registerIntent);
            }
        }
    };

    /**
     * Registered in onConnected and removed in stopTcpClient under the same request id; the two ids
     * must stay equal or the listener is never removed.
     */
    private SocketClientInterfaces.OnSocketClientAnswered<?> _onLoginAnswered = new SocketClientInterfaces.OnSocketClientAnswered<LoginAnswer.User>() {
        @Override
        public void showResultsInBackground(final SocketClientInterfaces.Answer<LoginAnswer.User> answer) {
            // Only error code 0 is acted on here; any other code leaves the stored login untouched
            // in this listener.
            if (answer.getErrorCode() == 0) {
                // Preferences are updated first, so getUsername on the Firebase line below returns
                // the user who has just logged in.
                getPreferences().doLogin(_editUsername.getText().toString(), answer.getResult());
                getCarDataController().setCars();
                FirebaseDatabaseService.getInstance().open(getPreferences().getUsername());
                Answers.logLogin(LoginActivity.this, true);
                NotificationController.getInstance().cancelAll();
            }
        }

        @Override
        public void showResults(SocketClientInterfaces.Answer answer) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Without a car data controller, onCreate returns before the layout and listeners are set
        // up, so the view fields stay null.
        if (getCarDataController() == null) {
            return;
        }

        // Each time the login screen is created, the Firebase session is signed out before any new
        // login.
        getDataServer().logoutFirebase();

        // Leaving demo mode clears the flag, the cars and the active car (-1), so demo data is not
        // carried into a real login.
        if (getPreferences().isDemo()) {
            getPreferences().setDemo(false);
            getCarDataController().clearCars();
            getCarDataController().setActiveCar(-1);
        }

        setContentView(R.layout.activity_login);

        _editUsername = findViewById(R.id.editUsername);
        _editPassword = findViewById(R.id.editPassword);
        _btnDemo = findViewById(R.id.btnDemo);
        _layoutDemo = findViewById(R.id.layoutDemo);

        // The stored username is filled in before the text watcher is attached, so filling the
        // field cannot fire the password-clearing logic.
        setUpUsername();

        _editUsername.addTextChangedListener(_textWatcher);
        _editPassword.setOnEditorActionListener(_onEditorActionListener);

        _btnDemo.setOnClickListener(_onClickListener);
        findViewById(R.id.btnSubmit).setOnClickListener(_onClickListener);
        findViewById(R.id.btnShowDemo).setOnClickListener(_onClickListener);
        findViewById(R.id.btnRegister).setOnClickListener(_onClickListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets startMainActivity forward the carId extra from the latest
        // launch rather than the first one.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored session id triggers an automatic login on every resume; it still goes through
        // the empty-field and network checks in login().
        if (getPreferences().getSessionId() != null) {
            login();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen abandons any login in flight, including the session-remind client,
        // and drops the progress dialog.
        stopTcpClient();
        dismissProgressDialog();
    }

    /**
     * Starts the tcp client.
     */
    private void startTcpClient() {
        // A client from an earlier login is stopped first, so only one runs.
        stopTcpClient();
        _tcpClient = new TCPClient(this, getDataServer().getInterfaces());
        // The actions are set before startListener, so onConnected is already wired up when the
        // connection opens.
        _tcpClient.getInterfaces().setSocketClientActions(new LoginSocketClientActions());
        // The data server is given the same client instance that this activity later stops.
        getDataServer().setTcpClient(_tcpClient);
        _tcpClient.startListener();
    }

    /**
     * Stops the tcp client.
     */
    private void stopTcpClient() {
        if (_tcpClient != null) {
            TCPClient.SocketClientInterfaces tcpClientInterfaces = _tcpClient.getInterfaces();
            // The answer listener is removed under LoginRequest.REQUEST_ID before the actions are
            // cleared and the listener stopped, so no late answer reaches this activity.
            tcpClientInterfaces.removeOnAnswered(LoginRequest.REQUEST_ID, _onLoginAnswered);
            tcpClientInterfaces.setSocketClientActions(null);
            _tcpClient.stopListener();
            _tcpClient = null;
        }

        if (_sessionRemindHelper != null) {
            _sessionRemindHelper.stopTCPClient();
            _sessionRemindHelper = null;
        }
    }

    /**
     * Sets the username and moves focus to the password should it not be empty.
     */
    private void setUpUsername() {
        // The field is pre-filled from the editor value "user_username", with an empty string as
        // the default.
        _editUsername.setText(getPreferences().getEditorValue("user_username", ""));
        _editUsername.setSelection(_editUsername.length());
        if (_editUsername.length() > 0) {
            _editPassword.requestFocus();
        }
    }

    /**
     * Processes login by verifying and starting the tcp client.
     */
    private void login() {
        KeyboardHelper.hideKeyboard(this);

        String username = _editUsername.getText().toString();
        String password = _editPassword.getText().toString();

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            DialogFragmentController.make(new DialogParamsHolder()
                            .setMode(EnumConstants.DIALOG_MODE.SIMPLE_WARNING)
                            .setTitle(getString(R.string.warning))
                            .setMessage(getString(R.string.text_enter_username_and_password)),
                    getSupportFragmentManager()).show();
            return;
        }

        if (!ConnectivityHelper.isNetworkAvailable(this)) {
            DialogFragmentController.make(new DialogParamsHolder()
                            .setMode(EnumConstants.DIALOG_MODE.SIMPLE_WARNING)
                            .setTitle(getString(R.string.warning))
                            .setMessage(getString(R.string.text_check_your_connection)),
                    getSupportFragmentManager()).show();
            return;
        }

        // The demo flag is cleared before connecting, so startMainActivity later relies on
        // isLoggedIn alone.
        getPreferences().setDemo(false);
        // The dialog shown here stays up until SessionRemindListener dismisses it, or onStop does.
        showProgressDialog();
        startTcpClient();
    }

    private void showDemo() {
        // The demo panel appears at once while the demo button animates upward; hideDemo reverses
        // both.
        AnimationController.showInstant(_layoutDemo, R.anim.scale_bottom_up);
        AnimationController.show(_btnDemo, R.anim.demo_up);
    }

    private void hideDemo() {
        AnimationController.hideInstant(_layoutDemo, R.anim.scale_bottom_down);
        AnimationController.show(_btnDemo, R.anim.demo_bottom);
    }

    private void handleDemoClick() {
        // The button's selected state is the only record of whether the demo panel is open; each
        // click flips it.
        _btnDemo.setSelected(!_btnDemo.isSelected());
        if (_btnDemo.isSelected()) {
            showDemo();
        } else {
            hideDemo();
        }
    }

    private void handleStartDemoClick() {
        getPreferences().setDemo(true);
        // Active car id -1 matches the reset in onCreate, so demo mode starts with no car chosen.
        getPreferences().setActiveCarId(-1);
        startMainActivity();
    }

    private void startMainActivity() {
        // Nothing happens unless the user is logged in or in demo mode, so a call made before a
        // login is stored is ignored.
        if (getPreferences().isLoggedIn() || getPreferences().isDemo()) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // The carId extra is forwarded as is and becomes null when the launching intent has
            // none.
            intent.putExtra("carId", getIntent().getStringExtra("carId"));
            startActivity(intent);
            // Finishing removes the login screen from the back stack, so back from MainActivity
            // does not return here.
            finish();
        }
    }

    private void showProgressDialog() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
        }
        _progressDialog = DialogFragmentController.make(
                new DialogParamsHolder().setMode(EnumConstants.DIALOG_MODE.PROGRESS), getSupportFragmentManager()).show();
    }

    private void dismissProgressDialog() {
        // Dismissing only while the activity is active; otherwise the reference is kept, and a
        // later showProgressDialog dismisses it.
        if (_progressDialog != null && isActive()) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    /**
     * Receives connection and result callbacks from the TCP client and routes every outcome
     * through one SessionRemindListener.
     */
    private class LoginSocketClientActions implements SocketClientInterfaces.SocketClientActions {
        private SessionRemindListener _onSessionRemindListener = new SessionRemindListener();

        @Override
        public void onConnected() {
            if (_tcpClient != null) {
                _tcpClient.getInterfaces().addOnAnswered(LoginRequest.REQUEST_ID, _onLoginAnswered);
                // The credentials are read from the fields at connect time, after the listener is
                // registered, so the answer cannot arrive before it.
                _tcpClient.send(new LoginRequest(_editUsername.getText().toString(), _editPassword.getText().toString()), false, true);
            }
        }

        @Override
        public void onPositiveResult() {
            // An empty car list hands the session to a SessionRemindHelper, which reports back
            // through the same listener; otherwise the user goes straight to MainActivity.
            if (getCarDataController().getCars().isEmpty()) {
                _sessionRemindHelper = new SessionRemindHelper(LoginActivity.this, _onSessionRemindListener);
                _sessionRemindHelper.startTCPClient();
            } else {
                _onSessionRemindListener.dismissProgressDialog();
                _onSessionRemindListener.startMainActivity();
            }
        }

        @Override
        public void onNegativeResult(final int result) {
            // Every negative result code goes to showTCPClientError, which picks between a dialog
            // and a toast.
            _onSessionRemindListener.showTCPClientError(result);
        }
    }

    /**
     * Connects the socket callbacks and the SessionRemindHelper to this activity's UI methods.
     */
    private class SessionRemindListener implements OnSessionRemindListener {

        @Override
        public void dismissProgressDialog() {
            LoginActivity.this.dismissProgressDialog();
        }

        @Override
        public void startMainActivity() {
            // Stopping first also stops any session-remind client before MainActivity starts and
            // this activity finishes.
            stopTcpClient();
            LoginActivity.this.startMainActivity();
        }

        @Override
        public void showVersionTooOldDialog() {
            LoginActivity.this.showVersionTooOldDialog();
        }

        @Override
        public void showLoginErrorDialog(final int loginAnswer) {
            // The failed login is logged before the finishing check, so it is recorded even when
            // no dialog appears.
            Answers.logLogin(LoginActivity.this, false);

            // A finishing activity shows no dialog, since its fragment manager is being torn down.
            if (isFinishing()) {
                return;
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Request error, wrong username or password, blocked user and empty vehicle list
                    // each have their own message; any other code shows the unknown-error text.
                    switch (loginAnswer) {
                        case ErrorCodes.REQUEST_ERROR:
                            DialogFragmentController.make(new DialogParamsHolder()
                                            .setMode(EnumConstants.DIALOG_MODE.SIMPLE_WARNING)
                                            .setTitle(getString(R.string.error))
                                            .setMessage(getString(R.string.error_connect_to_server)),
                                    getSupportFragmentManager()).show();
                            break;
                        case ErrorCodes.WRONG_USER_OR_PASS:
                            DialogFragmentController.make(new DialogParamsHolder()
                                            .setMode(EnumConstants.DIALOG_MODE.SIMPLE_WARNING)
                                            .setTitle(getString(R.string.error))
                                            .setMessage(getString(R.string.error_wrong_username_or_password)),
                                    getSupportFragmentManager()).show();
                            break;
                        case ErrorCodes.USER_IS_BLOCKED:
                            DialogFragmentController.make(new DialogParamsHolder()
                                            .setMode(EnumConstants.DIALOG_MODE.SIMPLE_WARNING)
                                            .setTitle(getString(R.string.error))
                                            .setMessage(getString(R.string.error_user_is_blocked)),
                                    getSupportFragmentManager()).show();
                            break;
                        case ErrorCodes.EMPTY_VEHICLE_LIST:
                            DialogFragmentController.make(new DialogParamsHolder()
                                            .setMode(EnumConstants.DIALOG_MODE.SIMPLE_WARNING)
                                            .setTitle(getString(R.string.error))
                                            .setMessage(getString(R.string.error_empty_vehicle_list)),
                                    getSupportFragmentManager()).show();
                            break;
                        default:
                            DialogFragmentController.make(new DialogParamsHolder()
                                            .setMode(EnumConstants.DIALOG_MODE.SIMPLE_WARNING)
                                            .setTitle(getString(R.string.error))
                                            .setMessage(getString(R.string.error_unknown)),
                                    getSupportFragmentManager()).show();
                            break;
                    }
                }
            };

            // The dialogs are posted to the UI thread because this method can be reached from
            // socket callbacks.
            runOnUiThread(runnable);
        }

        @Override
        public void showTCPClientError(final int result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog goes away before any error is shown; for example,
                    // WRONG_USER_OR_PASS then opens a dialog through showLoginErrorDialog, while
                    // EMPTY_VEHICLE_LIST falls to the toast.
                    dismissProgressDialog();

                    // Only request error, wrong username or password and blocked user get a dialog.
                    // Empty vehicle list and all others end in the unknown-error toast.
                    switch (result) {
                        case ErrorCodes.REQUEST_ERROR:
                        case ErrorCodes.WRONG_USER_OR_PASS:
                        case ErrorCodes.USER_IS_BLOCKED:
                            showLoginErrorDialog(result);
                            break;
                        default:
                            // The toast uses the activity as its context and the short duration.
                            Toast.makeText(LoginActivity.this, R.string.error_unknown, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
