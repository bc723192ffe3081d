/*
 * Restores a server session over a fresh TCP connection, then loads the car list before handing
 * off to the main screen. startTCPClient builds the client, installs the connection callbacks and
 * registers the client with the DataServer. Once connected, both answer handlers are registered
 * and a RemindSessionIdRequest with the stored session id is sent. A successful restore leads to
 * the car list answer, which stops the client and either starts the main activity or reports an
 * error, all through OnSessionRemindListener. stopTCPClient does nothing when no client is
 * running.
 */
package com.pelritec.core.android.helper;

import android.content.Context;

import com.pelritec.core.android.DataServer;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.controller.NotificationController;
import com.pelritec.core.android.controller.preferences.PreferencesController;
import com.pelritec.core.android.interfaces.OnSessionRemindListener;
import com.pelritec.core.network.TCPClient;
import com.pelritec.core.network.protocol.ErrorCodes;
import com.pelritec.core.network.protocol.answers.LoginAnswer;
import com.pelritec.core.network.protocol.requests.RemindSessionIdRequest;
import com.pelritec.core.network.protocol.requests.carlist.CarListRequest;
import com.prilevel.androidtools.network.SocketClientInterfaces;

/** Hilfsklasse für Sessionwiederherstellung */
public class SessionRemindHelper
{
    private OnSessionRemindListener _onSessionRemindListener;
    private CarDataController _carDataController;
    private DataServer _dataServer;
    private PreferencesController _preferences;
    private Context _context;
    private TCPClient _tcpClient;

    /**
     * Konstruktor mit Context
     * @param context
     *        Context
     * @param onSessionRemindListener
     *        Interface für Anfrage des schließen/anzeigen des ProgressDialogs
     */
    public SessionRemindHelper(Context context, OnSessionRemindListener onSessionRemindListener)
    {
        _context = context;
        _carDataController = CarDataController.getInstance();
        _dataServer = _carDataController.getDataServer();
        _preferences = new PreferencesController(_context);
        _onSessionRemindListener = onSessionRemindListener;
    }

    /** Initialisiert und startet den TCPClient */
    public void startTCPClient()
    {
        _tcpClient = new TCPClient(_context, _dataServer.getInterfaces());
        _tcpClient.getInterfaces().setSocketClientActions(new SessionRemindSocketClientActions());

        _dataServer.setTcpClient(_tcpClient);
        _tcpClient.startListener();
    }

    /** Stoppt den TCPClient */
    public void stopTCPClient()
    {
        if (_tcpClient != null) {
            TCPClient.SocketClientInterfaces sci = _tcpClient.getInterfaces();
            // Handlers and actions are detached before the listener stops and _tcpClient is
            // nulled; that null is what the answer handlers check to tell that the client was
            // stopped.
            sci.removeOnAnswered(RemindSessionIdRequest.REQUEST_ID, _onRestoreSessionAnswered);
            sci.removeOnAnswered(CarListRequest.REQUEST_ID, _onCarListAnswered);
            sci.setSocketClientActions(null);
            _tcpClient.stopListener();
            _tcpClient = null;
        }
    }

    /** Methode beim angemeldeten Nutzer */
    private SocketClientInterfaces.OnSocketClientAnswered _onRestoreSessionAnswered = new SocketClientInterfaces.OnSocketClientAnswered<LoginAnswer.User>()
    {
        @Override
        public void showResults(SocketClientInterfaces.Answer<LoginAnswer.User> answer)
        {
            // The foreground callback shows a message only for errors; an outdated version is left
            // to the dialog raised in the background callback.
            if (answer.getErrorCode() != 0 && answer.getErrorCode() != ErrorCodes.VERSION_TOO_OLD) {
                ErrorCodes.showErrorMessage(_context, answer.getErrorCode());
            }
        }

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<LoginAnswer.User> answer)
        {
            if (answer.getErrorCode() == 0) {
                // A null client means stopTCPClient already ran, so a request error is reported
                // instead of going on.
                if (_tcpClient != null) {
                    // When getCars(false) returns true, the car count from the login answer is
                    // stored; false is reported as a request error.
                    if (_dataServer.getCars(false)) {
                        _carDataController.setUserCarsCount(answer.getResult().getUserCarsCount());
                    }
                    else {
                        _onSessionRemindListener.showLoginErrorDialog(ErrorCodes.REQUEST_ERROR);
                    }
                }
                else {
                    _onSessionRemindListener.showLoginErrorDialog(ErrorCodes.REQUEST_ERROR);
                }
            }
            else {
                // Only the error path closes the progress dialog here; on success it stays open
                // until the car list answer arrives.
                _onSessionRemindListener.dismissProgressDialog();

                // 11: Version zu alt
                if (answer.getErrorCode() == ErrorCodes.VERSION_TOO_OLD) {
                    _onSessionRemindListener.showVersionTooOldDialog();
                }
                else {
                    _onSessionRemindListener.showTCPClientError(answer.getErrorCode());
                }
            }
        }
    };

    /** Methode bei Antwort auf die Fahrzeugliste */
    private SocketClientInterfaces.OnSocketClientAnswered _onCarListAnswered = new SocketClientInterfaces.OnSocketClientAnswered()
    {
        @Override
        public void showResults(SocketClientInterfaces.Answer answer)
        {
            // Leer
        }

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer answer)
        {
            _onSessionRemindListener.dismissProgressDialog();

            // The client is stopped from inside its own answer handler, which also unregisters
            // this handler; on success pending notifications are cleared before the main activity
            // starts.
            stopTCPClient();

            if (answer.getErrorCode() == 0) {
                NotificationController.getInstance().cancelAll();
                _onSessionRemindListener.startMainActivity();
            }
            else {
                _onSessionRemindListener.showLoginErrorDialog(ErrorCodes.REQUEST_ERROR);
            }
        }
    };

    /** Socket-Methoden */
    private class SessionRemindSocketClientActions implements SocketClientInterfaces.SocketClientActions
    {
        @Override
        public void onConnected()
        {
            // The null check covers a connect callback that arrives after stopTCPClient. Handlers
            // are registered before the request is sent, so its answer always finds them in place.
            if (_tcpClient != null) {
                _tcpClient.getInterfaces().addOnAnswered(CarListRequest.REQUEST_ID, _onCarListAnswered);
                _tcpClient.getInterfaces()
                        .addOnAnswered(RemindSessionIdRequest.REQUEST_ID, _onRestoreSessionAnswered);
                _tcpClient.send(new RemindSessionIdRequest(_preferences.getSessionId()), true, true);
            }
        }

        @Override
        public void onPositiveResult()
        {
            // Leer
        }

        @Override
        public void onNegativeResult(int errorCode)
        {
            // Leer
        }
    }
}
