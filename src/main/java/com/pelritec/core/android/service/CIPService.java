/*
 * Keeps a TCP connection to the car server open from a sticky foreground service, restores the
 * stored session once connected and keeps car data and notifications current from the server's
 * answers. onCreate builds the TCPClient, installs connection callbacks and answer handlers, and
 * registers two app-local broadcast receivers. onStartCommand shows the status notification and
 * schedules a listener start. Connection results call startTCPListenerTask, which schedules
 * startTCPListener again on the single Timer after the retry delay, except after a version-too-old
 * error. Timer tasks, listener start and stop, and the connect callback share the lock. onDestroy
 * sets _isClosing, cancels the timer and drops the client, so later callbacks do nothing.
 */
package com.pelritec.core.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.pelritec.core.R;
import com.pelritec.core.android.DataServer;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.controller.NotificationController;
import com.pelritec.core.android.controller.preferences.CarPreferencesController;
import com.pelritec.core.android.controller.preferences.PreferencesController;
import com.pelritec.core.android.holder.EventHolder;
import com.pelritec.core.android.holder.RealTimeDataHolder;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.android.interfaces.OnServiceStatusChanged;
import com.pelritec.core.constants.Constants;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.network.TCPClient;
import com.pelritec.core.network.protocol.ErrorCodes;
import com.pelritec.core.network.protocol.answers.LoginAnswer;
import com.pelritec.core.network.protocol.requests.CarDataUpdateRequest;
import com.pelritec.core.network.protocol.requests.RemindSessionIdRequest;
import com.pelritec.core.network.protocol.requests.carlist.CarListRequest;
import com.pelritec.core.tools.DateUtils;
import com.pelritec.core.tools.Functions;
import com.prilevel.androidtools.helper.ConnectivityHelper;
import com.prilevel.androidtools.holder.DateTimeHolder;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import java.util.Timer;
import java.util.TimerTask;

public class CIPService extends Service
{
  public static final String FIREBASE_TOKEN_RECEIVED = "com.pelritec.core.android.service.FIREBASE_TOKEN_RECEIVED";
  public static final String EVENT_RECEIVED = "com.pelritec.core.android.service.EVENT_RECEIVED";

  /**
   * Monitor for the timer tasks, for starting and stopping the listener and for the inner action
   * class's connect callback.
   */
  private final Object lock = new Object[0];

  private TCPClient _tcpClient;
  private TCPClient.SocketClientInterfaces _interfaces;
  private Timer _timer;
  private TimerTask _taskStartTCPListener;
  private TimerTask _taskStopService;
  /**
   * Milliseconds before a retry from the no-argument startTCPListenerTask; onCreate replaces this
   * default with the socket_retry_delay resource.
   */
  private int _retryDelay = 10000;
  /**
   * Last status shown; it starts as DONE, so the first onStartCommand shows the monitoring
   * notification.
   */
  private EnumConstants.SERVICE_STATUS _status = EnumConstants.SERVICE_STATUS.DONE;
  private OnServiceStatusChanged _onServiceStatusChanged;
  /**
   * Set once in onDestroy; the answer handlers, retry scheduling and receivers check it so they
   * neither reconnect nor send while the service is being torn down.
   */
  private boolean _isClosing = false;
  private BroadcastReceiver _firebaseTokenReceived;
  private BroadcastReceiver _eventReceived;

  /**
   * Connection lifecycle callbacks from the TCP client; every outcome except a version-too-old
   * error leads to another scheduled listener start.
   */
  private class CustomSocketClientActions implements SocketClientInterfaces.SocketClientActions
  {
    @Override
    public void onConnected()
    {
      // Holding the lock keeps the null check and restoreSession from interleaving with
      // stopTCPListener, which clears _tcpClient under the same lock.
      synchronized (lock)
      {
        if (_tcpClient != null)
          restoreSession();
      }
    }

    @Override
    public void onPositiveResult()
    {
      // Schedules another start after the retry delay; startTCPListener does nothing while the
      // client is still connected.
      startTCPListenerTask();
    }

    @Override
    public void onNegativeResult(int errorCode)
    {
      // VERSION_TOO_OLD is the one error that schedules no retry, so the service stays
      // disconnected until onStartCommand runs again.
      if (errorCode != ErrorCodes.VERSION_TOO_OLD)
        startTCPListenerTask();
    }
  }

  /**
   * Handles the answer to the session-restore request sent from restoreSession; error code 0 means
   * the session was accepted, and any other code logs out.
   */
  private SocketClientInterfaces.OnSocketClientAnswered<?> _onRestoreSessionAnswered = new SocketClientInterfaces.OnSocketClientAnswered<LoginAnswer.User>()
  {
    @Override
    public void showResultsInBackground(SocketClientInterfaces.Answer<LoginAnswer.User> answer)
    {
      CarDataController controller = CarDataController.getInstance();
      if (answer.getErrorCode() == 0)
      {
        // A success that arrives while closing or after the connection dropped is ignored
        // entirely, with no logout.
        if (!_isClosing && _tcpClient != null && _tcpClient.isConnected())
        {
          // An account with no cars is logged out as if the session had failed.
          if (answer.getResult().getUserCarsCount() <= 0)
          {
            logout(controller);
            return;
          }

          showStatus(EnumConstants.SERVICE_STATUS.DONE);
          int limit = controller.CARS_COUNT_LIMIT;
          int size = answer.getResult().getUserCarsCount();
          int sizeOld = controller.getCars().size();
          // Example with limit 5: size 7, old 3 reloads the car list; size 5, old 3 reloads; size
          // 3, old 2 reloads; size 3, old 3 or size 7, old 5 only refreshes real-time data.
          if ((size >= limit && sizeOld < limit) ||
            (size < limit && size != sizeOld))
            controller.getDataServer().getCars();
          else
          {
            // With no change in the number of cars, only the real-time data and the stored car
            // data are refreshed.
            controller.getRealTimeData();
            controller.refreshCarsData(CIPService.this);
          }
          // Passes the server's flag for whether it holds an FCM token, together with the
          // controller, to updateToken.
          Functions.getInstance().updateToken(answer.getResult().isFcmToken(), controller);
        }
      }
      else
        logout(controller);
    }

    @Override
    public void showResults(SocketClientInterfaces.Answer<LoginAnswer.User> results)
    {
      // Runs alongside the background handler; it only shows a message, skipping VERSION_TOO_OLD,
      // while the logout itself happens in showResultsInBackground.
      if (results.getErrorCode() != 0 && results.getErrorCode() != ErrorCodes.VERSION_TOO_OLD)
        ErrorCodes.showErrorMessage(getApplicationContext(), results.getErrorCode());
    }

    // Ends the server session, deletes the stored session data, recreates the controller instance
    // and posts a notification with the empty-vehicle-list text.
    private void logout(CarDataController controller)
    {
      controller.getDataServer().logout();
      controller.getPreferences().deleteSessionData(true);
      CarDataController.setInstance(CIPService.this);
      NotificationController.getInstance().showSimpleNotification(CIPService.this, R.string.error_empty_vehicle_list);
    }
  };

  /**
   * After a car-list reload requested by the session-restore handler, refreshes the real-time data
   * and the car data; a null answer is ignored.
   */
  private SocketClientInterfaces.OnSocketClientAnswered<?> _onCarListAnswered = new SocketClientInterfaces.OnSocketClientAnswered()
  {
    @Override
    public void showResultsInBackground(SocketClientInterfaces.Answer results)
    {
      if (results != null)
      {
        CarDataController controller = CarDataController.getInstance();

        controller.getRealTimeData();
        controller.refreshCarsData(CIPService.this);
      }
    }

    @Override
    public void showResults(SocketClientInterfaces.Answer results)
    {
    }
  };

  /**
   * Registered for both real-time and car-data-update answers, and posts an unlock alert at most
   * once per unlock.
   */
  private SocketClientInterfaces.OnSocketClientAnswered<?> _alertAnswered = new SocketClientInterfaces.OnSocketClientAnswered<RealTimeDataHolder>()
  {
    @Override
    public void showResultsInBackground(SocketClientInterfaces.Answer<RealTimeDataHolder> results)
    {
      CarDataController controller = CarDataController.getInstance();
      // An answer without a result looks up id -1 instead; a notification follows only for a
      // non-null car that passes isCorrectCar.
      CarDataHolder car = controller.getCars().get(results.getResult() != null ? results.getResult().getCarId() : -1);
      if (car != null && isCorrectCar(car))
      {
        notifyUnlocked(car);
        // Clearing the flag keeps the next answer for the same car from raising the alert again.
        car.setUnlocked(false);
      }
    }

    private boolean isCorrectCar(CarDataHolder car)
    {
      // The car must be initialized, currently unlocked and have unlock alerts enabled.
      return car.isInitialized() && car.isUnlocked() && car.isEnableUnlockAlert();
    }

    private void notifyUnlocked(CarDataHolder car)
    {
      showNotification(car, Constants.EVENT_CAR_UNLOCKED);
    }

    @Override
    public void showResults(SocketClientInterfaces.Answer<RealTimeDataHolder> results)
    {
    }
  };

  @Override
  public IBinder onBind(Intent intent)
  {
    return _binder;
  }

  /**
   * Lets clients that bind in the same process get this service instance.
   */
  private CIPServiceBinder _binder = new CIPServiceBinder();

  @Override
  public void onCreate()
  {
    super.onCreate();

    _retryDelay = getResources().getInteger(R.integer.socket_retry_delay);
    _timer = new Timer();
    // Builds the shared controller when the service starts while it does not exist yet, since
    // getDataServer is called on it next.
    if (CarDataController.getInstance() == null)
      Functions.getInstance().initialize(this);

    DataServer dataServer = CarDataController.getInstance().getDataServer();
    // The client is built on the data server's interfaces and handed back through setTcpClient, so
    // requests and answers share this connection.
    _tcpClient = new TCPClient(this, dataServer.getInterfaces());
    _interfaces = _tcpClient.getInterfaces();
    _interfaces.setSocketClientActions(new CustomSocketClientActions());
    _interfaces.addOnAnsweredFront(RemindSessionIdRequest.REQUEST_ID, _onRestoreSessionAnswered);
    _interfaces.addOnAnswered(CarListRequest.REQUEST_ID, _onCarListAnswered);
    _interfaces.addOnAnswered(Constants.REAL_TIME_REQUEST_ID, _alertAnswered);
    _interfaces.addOnAnswered(CarDataUpdateRequest.REQUEST_ID, _alertAnswered);
    dataServer.setTcpClient(_tcpClient);

    // Both receivers are created here and unregistered in onDestroy.
    registerLocalReceiver(_firebaseTokenReceived = new FirebaseBroadcastReceiver(), new IntentFilter(FIREBASE_TOKEN_RECEIVED));
    registerLocalReceiver(_eventReceived = new EventBroadcastReceiver(), new IntentFilter(EVENT_RECEIVED));
  }

  private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter)
  {
    // On API 33 and up the receiver is registered as not exported, so only broadcasts from this
    // app reach it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    else
      registerReceiver(receiver, filter);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    // Set before teardown so callbacks arriving meanwhile stop acting.
    _isClosing = true;
    if (_firebaseTokenReceived != null)
    {
      unregisterReceiver(_firebaseTokenReceived);
      _firebaseTokenReceived = null;
    }

    if (_eventReceived != null)
    {
      unregisterReceiver(_eventReceived);
      _eventReceived = null;
    }

    // The timer goes first so no scheduled start can run after stopTCPListener clears _tcpClient;
    // handlers are then removed through the separately kept _interfaces.
    cancelTimer();
    stopTCPListener();
    _interfaces.removeOnAnswered(RemindSessionIdRequest.REQUEST_ID, _onRestoreSessionAnswered);
    _interfaces.removeOnAnswered(CarListRequest.REQUEST_ID, _onCarListAnswered);
    _interfaces.removeOnAnswered(Constants.REAL_TIME_REQUEST_ID, _alertAnswered);
    _interfaces.removeOnAnswered(CarDataUpdateRequest.REQUEST_ID, _alertAnswered);
    CarDataController.getInstance().saveCars();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Calls startForeground with the current status text.
    showStatus();
    if (!ConnectivityHelper.isNetworkAvailable(this) && !_tcpClient.isConnected())
      showStatus(EnumConstants.SERVICE_STATUS.CONNECTING);

    // The first connect attempt is scheduled after 500 ms; later attempts use _retryDelay.
    if (_tcpClient != null && !_tcpClient.isConnected())
      startTCPListenerTask(500);

    // START_STICKY asks the system to recreate the service after it is killed.
    return Service.START_STICKY;
  }

  public class CIPServiceBinder extends Binder
  {
    public CIPService getService()
    {
      return CIPService.this;
    }
  }

  public TCPClient getTcpClient()
  {
    return _tcpClient;
  }

  public void setOnServiceStatusChanged(OnServiceStatusChanged onServiceStatusChanged)
  {
    _onServiceStatusChanged = onServiceStatusChanged;
  }

  /**
   * Reports the status by pushing it to the listener instead of returning it; nothing happens
   * without a listener.
   */
  public void getServiceStatus()
  {
    if (_onServiceStatusChanged != null)
      _onServiceStatusChanged.onServiceStatusChanged(_status);
  }

  /**
   * Schedules stopSelf after service_stop_delay minutes, replacing any pending stop; a resource
   * value of 5 gives 5 * 60 * 1000 = 300000 ms.
   */
  public void startStopServiceTask()
  {
    synchronized (lock)
    {
      if (_taskStopService != null)
        _taskStopService.cancel();

      TimerTask service = _taskStopService = new TimerTask()
      {
        @Override
        public void run()
        {
          stopSelf();
        }
      };

      // After cancelTimer the timer is null, so nothing is scheduled.
      if (_timer != null)
        _timer.schedule(service, getResources().getInteger(R.integer.service_stop_delay) * 60 * 1000);
    }
  }

  public void cancelStopServiceTask()
  {
    synchronized (lock)
    {
      if (_taskStopService != null)
      {
        _taskStopService.cancel();
        _taskStopService = null;
      }
    }
  }

  /**
   * Starts listening only when not connected, logged in and not in demo mode; otherwise it returns
   * without scheduling a retry.
   */
  private void startTCPListener()
  {
    synchronized (lock)
    {
      PreferencesController preferences = CarDataController.getInstance().getPreferences();

      if (_tcpClient != null)
        if (!_tcpClient.isConnected() && preferences.isLoggedIn() && !preferences.isDemo())
          _tcpClient.startListener();
    }
  }

  /**
   * Called only from onDestroy; clearing _tcpClient makes every later null check fail, so the
   * service cannot reconnect afterwards.
   */
  private void stopTCPListener()
  {
    synchronized (lock)
    {
      _tcpClient.stopListener();
      _tcpClient = null;
    }
  }

  private void startTCPListenerTask(int delay)
  {
    synchronized (lock)
    {
      // Replacing the pending task keeps at most one start scheduled.
      if (_taskStartTCPListener != null)
        _taskStartTCPListener.cancel();

      TimerTask task = _taskStartTCPListener = new TimerTask()
      {
        @Override
        public void run()
        {
          startTCPListener();
        }
      };

      if (_timer != null)
        _timer.schedule(task, delay);
    }
  }

  private void cancelTimer()
  {
    synchronized (lock)
    {
      if (_timer != null)
      {
        _timer.cancel();
        _timer = null;
      }
    }
  }

  /**
   * Shows CONNECTING and retries after _retryDelay; does nothing when closing or when the client
   * is gone.
   */
  private void startTCPListenerTask()
  {
    if (!_isClosing && _tcpClient != null)
    {
      showStatus(EnumConstants.SERVICE_STATUS.CONNECTING);
      startTCPListenerTask(_retryDelay);
    }
  }

  /**
   * Runs under the lock from onConnected; without a stored session id or login it stops the
   * listener instead of sending.
   */
  private void restoreSession()
  {
    PreferencesController preferences = CarDataController.getInstance().getPreferences();
    String sessionId = preferences.getSessionId();

    if (sessionId != null && preferences.isLoggedIn())
      _tcpClient.send(new RemindSessionIdRequest(sessionId), true, true);
    else
      _tcpClient.stopListener();
  }

  /**
   * Shows a notification with the specified text.
   *
   * @param text The main text of the notification.
   */
  private void showNotification(int text)
  {
    // Uses the same notification id each time, so every status replaces the previous foreground
    // notification.
    startForeground(EnumConstants.NOTIFICATION_CHANNEL.SERVICE_MIN.getId(),
      NotificationController.getInstance().getNotification(this, getString(text)));
  }

  private void showNotification(CarDataHolder car, int eventCode)
  {
    // Posts an event for the car stamped with a new DateTimeHolder.
    NotificationController.getInstance().notify(this, car, new EventHolder(car.getId(), new DateTimeHolder(), eventCode));
  }

  private void showStatus()
  {
    switch (_status)
    {
      case DONE:
        showNotification(R.string.text_monitoring_your_car_status);
        break;
      case CONNECTING:
        showNotification(R.string.msg_service_server_connecting);
        break;
      // Any status other than DONE or CONNECTING shows the generic error text.
      default:
        showNotification(R.string.error);
    }
  }

  private void showStatus(EnumConstants.SERVICE_STATUS status)
  {
    _status = status;
    showStatus();
    // Reading the field once into a local keeps the null check and the call on the same listener.
    OnServiceStatusChanged onServiceStatusChanged = _onServiceStatusChanged;
    if (onServiceStatusChanged != null)
      onServiceStatusChanged.onServiceStatusChanged(status);
  }

  private class FirebaseBroadcastReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // A new token reaches the server only while connected.
      if (!_isClosing && _tcpClient != null && _tcpClient.isConnected())
      {
        DataServer dataServer = CarDataController.getInstance().getDataServer();
        dataServer.updateFirebaseToken(intent.getStringExtra("token"));
      }
    }
  }

  private class EventBroadcastReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (!_isClosing && _tcpClient != null && _tcpClient.isConnected())
      {
        // Defaults to -1 when the intent carries no car id.
        int carId = intent.getIntExtra("carId", -1);
        DataServer dataServer = CarDataController.getInstance().getDataServer();
        CarPreferencesController preferences = new CarPreferencesController(getApplicationContext(), carId);
        // Requests the car's event history from its last stored receive time, with
        // Integer.MAX_VALUE as the count.
        dataServer.getEventHistory(carId, DateUtils.encodeDate(preferences.getEventsReceiveAt()), Integer.MAX_VALUE);
      }
    }
  }
}
