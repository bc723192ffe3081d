/*
 * Sits between the app's screens and the server connection: public methods build protocol requests
 * and send them through a TCPClient, while answer handlers write the results into the car
 * controller, preferences and local event database. Each send goes through one gate that refuses
 * to send unless the user is logged in and a client is set. One handler registry, built in the
 * constructor, is shared by the live client and the demo. Long-lived handlers are registered once
 * for their answer codes; one-shot handlers are added just before their request and remove
 * themselves on the first answer. In demo mode most methods return canned data or report success
 * without touching the network.
 */
package com.pelritec.core.android;

import android.content.Context;
import android.text.TextUtils;

import com.pelritec.core.R;
import com.pelritec.core.android.activity.DemoActivity;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.controller.NotificationController;
import com.pelritec.core.android.controller.preferences.CarPreferencesController;
import com.pelritec.core.android.controller.preferences.PreferencesController;
import com.pelritec.core.android.holder.EventHolder;
import com.pelritec.core.android.holder.EventsHolder;
import com.pelritec.core.android.holder.RealTimeDataHolder;
import com.pelritec.core.android.holder.TelemDataFuelHolder;
import com.pelritec.core.android.holder.TelemDataPositionHolder;
import com.pelritec.core.android.holder.TelemDataSensorsHolder;
import com.pelritec.core.android.holder.TelemDataStatesHolder;
import com.pelritec.core.android.holder.UserDetailsHolder;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.android.holder.car.CarDetailsHolder;
import com.pelritec.core.android.interfaces.CarData;
import com.pelritec.core.android.service.FirebaseDatabaseService;
import com.pelritec.core.constants.Constants;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.db.MainDBAdapter;
import com.pelritec.core.network.TCPClient;
import com.pelritec.core.network.protocol.ErrorCodes;
import com.pelritec.core.network.protocol.answers.FuelHistoryAnswer;
import com.pelritec.core.network.protocol.answers.LoginAnswer;
import com.pelritec.core.network.protocol.requests.AbstractRequest;
import com.pelritec.core.network.protocol.requests.CarDataUpdateRequest;
import com.pelritec.core.network.protocol.requests.CarDetailsRequest;
import com.pelritec.core.network.protocol.requests.ConfigRealTimeRequest;
import com.pelritec.core.network.protocol.requests.EventHistoryRequest;
import com.pelritec.core.network.protocol.requests.FuelHistoryRequest;
import com.pelritec.core.network.protocol.requests.LogoutRequest;
import com.pelritec.core.network.protocol.requests.RemindSessionIdRequest;
import com.pelritec.core.network.protocol.requests.SetExtraRequest;
import com.pelritec.core.network.protocol.requests.TripPointsRequest;
import com.pelritec.core.network.protocol.requests.TripReportRequest;
import com.pelritec.core.network.protocol.requests.UpdateCarDetailsRequest;
import com.pelritec.core.network.protocol.requests.UpdateFirebaseTokenRequest;
import com.pelritec.core.network.protocol.requests.UpdateUserDetailsRequest;
import com.pelritec.core.network.protocol.requests.carlist.CarListAutocompleteRequest;
import com.pelritec.core.network.protocol.requests.carlist.CarListRequest;
import com.pelritec.core.tools.DateUtils;
import com.pelritec.core.tools.Functions;
import com.prilevel.androidtools.holder.DateTimeHolder;
import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class DataServer {

    private Context _context;
    private PreferencesController _preferences;

    private CarDataController _carDataController;
    private TCPClient _tcpClient;
    /**
     * Handler registry filled by setInterfaces; it is passed to DemoActivity and exposed through
     * getInterfaces, so demo answers reach the same handlers as live ones.
     */
    private TCPClient.SocketClientInterfaces _interfaces;
    private DemoActivity _demoActivity;
    /**
     * Maximum number of suggestions asked for by searchCars, read once from resources when the
     * object is built.
     */
    private final int AUTOCOMPLETE_LIMIT;

    public Context getContext() {
        return _context;
    }

    public PreferencesController getPreferences() {
        return _preferences;
    }

    public CarDataController getCarDataController() {
        return _carDataController;
    }

    public void setCarDataController(CarDataController carDataController) {
        _carDataController = carDataController;
    }

    public TCPClient getTcpClient() {
        return _tcpClient;
    }

    public TCPClient.SocketClientInterfaces getInterfaces() {
        return _interfaces;
    }

    public DataServer(Context context, PreferencesController preferences){
        _context = context;
        _preferences = preferences;
        AUTOCOMPLETE_LIMIT = context.getResources().getInteger(R.integer.autocomplete_limit);
        // Handlers are registered here, before any TCPClient is set, so none of the fixed answer
        // codes goes unhandled.
        setInterfaces();
    }

    private void setInterfaces(){
        _interfaces = new TCPClient.SocketClientInterfaces();
        // answer codes that may report a vehicle that no longer exists
        _interfaces.addOnAnsweredFront(CarDataUpdateRequest.REQUEST_ID, _onVehicleNotFound);
        // Every request that names one car shares _onVehicleNotFound, which drops the car and
        // reloads the list when the server reports it unknown.
        _interfaces.addOnAnsweredFront(EventHistoryRequest.REQUEST_ID, _onVehicleNotFound);
        _interfaces.addOnAnsweredFront(SetExtraRequest.REQUEST_ID, _onVehicleNotFound);
        _interfaces.addOnAnsweredFront(TripReportRequest.REQUEST_ID, _onVehicleNotFound);
        _interfaces.addOnAnsweredFront(TripPointsRequest.REQUEST_ID, _onVehicleNotFound);
        _interfaces.addOnAnsweredFront(FuelHistoryRequest.REQUEST_ID, _onVehicleNotFound);
        _interfaces.addOnAnsweredFront(CarDetailsRequest.REQUEST_ID, _onVehicleNotFound);
        _interfaces.addOnAnsweredFront(UpdateCarDetailsRequest.REQUEST_ID, _onVehicleNotFound);
        _interfaces.addOnAnsweredFront(RemindSessionIdRequest.REQUEST_ID, _onRestoreSessionAnswered);
        _interfaces.addOnAnsweredFront(Constants.REAL_TIME_REQUEST_ID, _onRealTimeData);
        // CarDataUpdateRequest answers go to both _onVehicleNotFound and _onRealTimeData, so one
        // answer may remove a car or store its data depending on the error code.
        _interfaces.addOnAnsweredFront(CarDataUpdateRequest.REQUEST_ID, _onRealTimeData);
        _interfaces.addOnAnsweredFront(CarListRequest.REQUEST_ID, _onGetCars);
        // Marking a car initialized is registered with addOnAnsweredLast, unlike the handlers
        // above, for both real-time and car-update answers.
        _interfaces.addOnAnsweredLast(Constants.REAL_TIME_REQUEST_ID, _carInitializedAnswered);
        _interfaces.addOnAnsweredLast(CarDataUpdateRequest.REQUEST_ID, _carInitializedAnswered);
    }

    public void setTcpClient(TCPClient tcpClient){
        // A null argument cannot clear a client already set: with a client present, passing null
        // is ignored, while any non-null client replaces it, and null is accepted only while none
        // is set.
        if(_tcpClient == null || tcpClient != null) {
            _tcpClient = tcpClient;
        }
    }

    private boolean sendRequest(AbstractRequest request, boolean isNeedAnswer){
        // Not logged in or no client yields false, so callers cannot tell a refused send from a
        // failed one; otherwise the client's own send result is returned.
        if(!_preferences.isLoggedIn() || _tcpClient == null){
            return false;
        }
        return _tcpClient.send(request, isNeedAnswer);
    }

    private boolean sendRequest(AbstractRequest request){
        return sendRequest(request, true);
    }

    /**
     * Registers the one-shot handler before sending, so the answer cannot arrive ahead of it; the
     * handler removes itself on the first answer, or is removed here when the send is refused.
     */
    private boolean sendRequest(AbstractRequest request, int answerId, SocketClientInterfaces.OnSocketClientAnswered<?> onAnswered){
        // Registered first so that a quick answer cannot arrive before its handler exists.
        _interfaces.addOnAnsweredFront(answerId, onAnswered);
        boolean isSent = sendRequest(request);
        if(!isSent) {
            _interfaces.removeOnAnswered(answerId, onAnswered);
        }
        return isSent;
    }

    public boolean searchCars(String query){
        return sendRequest(new CarListAutocompleteRequest(query, AUTOCOMPLETE_LIMIT));
    }

    public boolean getCars(boolean isCarsListAsync){
        // Asks for the whole list with an empty query, capped by the controller's car limit;
        // isCarsListAsync goes through as the isNeedAnswer flag of send.
        return sendRequest(new CarListRequest("", _carDataController.CARS_COUNT_LIMIT), isCarsListAsync);
    }

    public boolean getCars(){
        return getCars(true);
    }

    public boolean updateFirebaseToken(String firebaseToken){
        return sendRequest(new UpdateFirebaseTokenRequest(firebaseToken), UpdateFirebaseTokenRequest.REQUEST_ID, new OnUpdateFirebaseToken());
    }

    public boolean getFuelHistory(int carId){
        // The fuel window ends now and starts the per-car limit earlier, counted in milliseconds
        // since it is subtracted from currentTimeMillis; both ends are packed by
        // DateUtils.encodeDate before sending.
        int dateFrom = DateUtils.encodeDate(System.currentTimeMillis() - new CarPreferencesController(_context, carId).getFuelHistoryLimit());
        int dateTo = DateUtils.encodeDate(System.currentTimeMillis());
        return sendRequest(new FuelHistoryRequest(carId, dateFrom, dateTo), FuelHistoryRequest.REQUEST_ID, new OnFuelHistory());
    }

    public void logout(){
        // Cleared first, so any later sendRequest is refused; this is why the logout request below
        // calls _tcpClient.send directly instead of going through the login check.
        _preferences.setLoggedIn(false);
        NotificationController.getInstance().cancelAll();
        FirebaseDatabaseService.getInstance().close();
        logoutFirebase();
        // A demo session never told the server it logged in, so it only stops and drops the demo
        // instead of sending a LogoutRequest.
        if(_preferences.isDemo()){
            _preferences.setDemo(false);
            if(_demoActivity != null){
                _demoActivity.stop();
                _demoActivity = null;
            }
        }else if(_tcpClient != null){
            _tcpClient.send(new LogoutRequest(_preferences.getSessionId()), false);
        }

        _carDataController.clearCars();
    }

    public boolean getRealTimeData(int carId, int configByte){
        // Demo sessions and car ids of zero or below are refused without sending and return false.
        if(_preferences.isDemo() || carId <= 0){
            return false;
        }
        return sendRequest(new ConfigRealTimeRequest(carId, configByte));
    }

    public void getRealTimeData(){
        // Only cars with the unlock alert enabled are subscribed, so the third flag passed to
        // getConfigByte is always true inside this loop.
        for(CarDataHolder car: _carDataController.getCars().values()){
            if(car.isEnableUnlockAlert()){
                int configByte = Functions.getInstance().getConfigByte(false, false, car.isEnableUnlockAlert(), false, true, false);
                getRealTimeData(car.getId(), configByte);
            }
        }
    }

    public void getRealTimeData(CarDataHolder car){
        // Unlike the loop above, this builds the config for the given car whatever its unlock
        // alert setting, passing the setting as the third flag.
        int configByte = Functions.getInstance().getConfigByte(false, false, car.isEnableUnlockAlert(), false, true, false);
        getRealTimeData(car.getId(), configByte);
    }

    public boolean getCarDetails(CarDataHolder car){
        if(_preferences.isDemo()){
            // In demo mode a fixed odometer value is set and CarDetailsRequest handlers are
            // notified with the car itself; sendRequest still runs afterwards and its result is
            // returned.
            car.getCarAdditionalData().setOdometer(233424l);
            _interfaces.notifyOnAnswered(CarDetailsRequest.REQUEST_ID, car);
        }
        return sendRequest(new CarDetailsRequest(car));
    }

    public void startDemo(){
        if(_preferences.isDemo()){
            if(_demoActivity != null){
                _demoActivity.doDemonstration();
            }else{
                // Created lazily with the shared registry, then reused on later calls until logout
                // stops it and clears the reference.
                _demoActivity = new DemoActivity(_context, _interfaces);
                _demoActivity.doDemonstration();
            }
        }
    }

    public boolean blinkLamps(int carId){
        if(_preferences.isDemo()){
            // The demo answer carries the ordinal of BLINK_LIGHTS in a one-element array, the same
            // shape handlers receive for a live SetExtraRequest answer.
            _interfaces.notifyOnAnswered(SetExtraRequest.REQUEST_ID, new Integer[]{EnumConstants.CMD_ID.BLINK_LIGHTS.ordinal()});
        }
        return sendRequest(new SetExtraRequest(carId, EnumConstants.CMD_ID.BLINK_LIGHTS, true));
    }

    public void getCarData(int carId){
        if(_preferences.isDemo()){
            // Demo data is canned per car: car 1 gets a position dated now and its own sensor and
            // fuel values, while every other id gets a position dated a day back and a second set
            // of values.
            RealTimeDataHolder rt = new RealTimeDataHolder(
                    carId,
                    new TelemDataPositionHolder(carId,
                            new DateTimeHolder().add(Calendar.DATE, (carId == 1 ? 0 : -1)),
                            51.638647, 0.115205),
                    new TelemDataSensorsHolder(
                            carId,
                            new DateTimeHolder().add(Calendar.DATE, -1),
                            (carId == 1 ? 128 : 123),
                            17
                    ),
                    new TelemDataStatesHolder(
                            carId,
                            new DateTimeHolder().add(Calendar.DATE, -1),
                            (byte) 0,
                            (byte) 0,
                            (byte) 0,
                            (byte) 0,
                            (byte) 0
                    ),
                    null,
                    null,
                    new TelemDataFuelHolder(
                            carId,
                            new DateTimeHolder(),
                            (short) (carId == 1 ? 404 : 153)
                    )
            );
            // Sent as a CarDataUpdateRequest answer, so _onRealTimeData stores it and
            // _carInitializedAnswered marks the car, just as for a live answer.
            _interfaces.notifyOnAnswered(CarDataUpdateRequest.REQUEST_ID, rt);
        }else{
            sendRequest(new CarDataUpdateRequest(carId));
        }
    }

    public List<EventHolder> getEventHistory(int carId, long dateFrom, int offset){
        // In demo mode three fixed events a day old are returned, the second 50 seconds and the
        // third 3651 seconds earlier than the first; dateFrom and offset are ignored.
        if(getPreferences().isDemo()){
            List<EventHolder> list = new ArrayList<>();
            list.add(new EventHolder(carId, new DateTimeHolder().add(Calendar.DATE, -1), 5));
            list.add(new EventHolder(carId, new DateTimeHolder().add(Calendar.DATE, -1).add(Calendar.SECOND, -50), 2));
            list.add(new EventHolder(carId, new DateTimeHolder().add(Calendar.DATE, -1).add(Calendar.SECOND, -3651), 1));
            return list;
        }
        // Reads only the local database, which _onEventsAnswer fills; no request is sent here.
        return MainDBAdapter.getInstance().getEventsHistory(carId, dateFrom, offset);
    }

    public void getEventHistory(int carId, int dateFrom, int dateTo){
        // The events handler is added on every call, before the demo check, so it is in place when
        // a live answer arrives.
        _interfaces.addOnAnsweredFront(EventHistoryRequest.REQUEST_ID, _onEventsAnswer);
        if(!_preferences.isDemo()){
            // dateFrom is exclusive: dateFrom 41 and dateTo 50 request 42 to 50. In demo mode only
            // the handler is registered.
            sendRequest(new EventHistoryRequest(carId, dateFrom+1, dateTo));
        }
    }

    public boolean setExtra(int carId, EnumConstants.CMD_ID id, boolean isStart){
        if(!_preferences.isDemo()){
            return sendRequest(new SetExtraRequest(carId, id, isStart));
        }
        // In demo mode nothing is sent and success is reported.
        return true;
    }

    public boolean updateCarDetails(CarDataHolder carHolder, CarDetailsHolder detailsHolder){
        if(!_preferences.isDemo()){
            return sendRequest(new UpdateCarDetailsRequest(carHolder, detailsHolder));
        }
        return true;
    }

    public void updateUserDetails(String userId, UserDetailsHolder userDetailsHolder, String oldPass, String newPass){
        // The send result is dropped; the one-shot handler stores the new details only when the
        // server accepts them.
        sendRequest(new UpdateUserDetailsRequest(userId, userDetailsHolder, oldPass, newPass), UpdateUserDetailsRequest.REQUEST_ID, new OnUpdateUserDetails());
    }

    public boolean getTripHistoryReport(int carId, int dateFrom, int dateTo) {
        // Local UTC offset in minutes at the current instant, so daylight saving is included: an
        // offset of 7,200,000 ms gives 7,200,000 / 1000 / 60 = 120.
        int minuteOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 60;
        return sendRequest(new TripReportRequest(carId, dateFrom, dateTo, minuteOffset));
    }

    public void getTripPoints(int carId, int dateFrom, int dateTo) {
        int minuteOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 60;
        sendRequest(new TripPointsRequest(carId, dateFrom, dateTo, minuteOffset));
    }

    public int getEventsCount(List<EventHolder> events){
        // An event counts when it is no older than the event history limit: with a 7-day limit, an
        // event 6 days old counts and one 8 days old does not.
        long lowestTime = System.currentTimeMillis() - _preferences.getEventHistoryLimit();
        int count = 0;
        for(EventHolder hld: events){
            if(hld.getTime().getTimestamp() >= lowestTime){
                count++;
            }
        }
        return count;
    }

    public void logoutFirebase(){
        final String token = _preferences.getFirebaseToken();
        // Nothing to delete when no token is stored; an empty string and null are both skipped by
        // TextUtils.isEmpty.
        if(!TextUtils.isEmpty(token)) {
            // The Firebase instance-id calls block on network I/O, so they run on a new thread and
            // logout returns without waiting.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FirebaseInstanceId.getInstance().deleteToken(token, "FCM");
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                        // Reached only if both deletions succeed; on an IOException the stored
                        // token is kept.
                        _preferences.setFirebaseToken("");

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public SocketClientInterfaces.OnSocketClientAnswered<?> getOnRealTimeData() {
        return _onRealTimeData;
    }

    public SocketClientInterfaces.OnSocketClientAnswered<?> getCarInitializedAnswered() {
        return _carInitializedAnswered;
    }

    public SocketClientInterfaces.OnSocketClientAnswered<?> getOnGetCars() {
        return _onGetCars;
    }

    public SocketClientInterfaces.OnSocketClientAnswered<?> getOnEventsAnswer() {
        return _onEventsAnswer;
    }

    public SocketClientInterfaces.OnSocketClientAnswered<?> getOnVehicleNotFound() {
        return _onVehicleNotFound;
    }

    public SocketClientInterfaces.OnSocketClientAnswered<?> getOnRestoreSessionAnswered() {
        return _onRestoreSessionAnswered;
    }

    /**
     * One-shot handler for a user-details update, added by updateUserDetails and removed on its
     * first answer whatever the error code.
     */
    private class OnUpdateUserDetails implements SocketClientInterfaces.OnSocketClientAnswered<UserDetailsHolder> {

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<UserDetailsHolder> answer) {
            _interfaces.removeOnAnswered(UpdateUserDetailsRequest.REQUEST_ID, this);
            if(answer.getErrorCode() == 0 && answer.getResult() != null){
                // The stored details change only when the server reports error code 0 and sends a
                // result back.
                _preferences.setUserDetails(answer.getResult());
            }
        }

        @Override
        public void showResults(SocketClientInterfaces.Answer<UserDetailsHolder> answer) {

        }
    }

    /**
     * One-shot handler for UpdateFirebaseTokenRequest; it stores the token the server returns, not
     * the one that was sent.
     */
    private class OnUpdateFirebaseToken implements SocketClientInterfaces.OnSocketClientAnswered<String> {

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<String> answer) {
            _interfaces.removeOnAnswered(UpdateFirebaseTokenRequest.REQUEST_ID, this);
            if(answer.getErrorCode() == 0 && answer.getResult() != null){
                _preferences.setFirebaseToken(answer.getResult());
            }
        }

        @Override
        public void showResults(SocketClientInterfaces.Answer<String> answer) {

        }
    }

    /**
     * One-shot handler for a fuel-history answer; the history is appended only if the car named in
     * it is still held by the controller.
     */
    private class OnFuelHistory implements SocketClientInterfaces.OnSocketClientAnswered<FuelHistoryAnswer.History> {

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<FuelHistoryAnswer.History> answer) {
            _interfaces.removeOnAnswered(FuelHistoryRequest.REQUEST_ID, this);
            if(answer.getErrorCode() == 0 && answer.getResult() != null){
                FuelHistoryAnswer.History history = answer.getResult();
                CarDataHolder car = _carDataController.getCar(history.getCarId());
                if(car != null) {
                    car.addFuelHistory(history.getList());
                }
            }
        }

        @Override
        public void showResults(SocketClientInterfaces.Answer<FuelHistoryAnswer.History> answer) {

        }
    }

    /**
     * Stores every non-null real-time or car-update result, without looking at the error code.
     */
    private SocketClientInterfaces.OnSocketClientAnswered<?> _onRealTimeData = new SocketClientInterfaces.OnSocketClientAnswered<RealTimeDataHolder>() {
        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<RealTimeDataHolder> answer) {
            if(answer.getResult() != null){
                _carDataController.addCarData(answer.getResult());
            }
        }

        @Override
        public void showResults(SocketClientInterfaces.Answer<RealTimeDataHolder> answer) {

        }
    };

    private SocketClientInterfaces.OnSocketClientAnswered<?> _carInitializedAnswered = new SocketClientInterfaces.OnSocketClientAnswered<RealTimeDataHolder>() {
        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<RealTimeDataHolder> answer) {
            if(answer.getResult() != null){
                // Cars already removed from the controller are skipped, so a late answer for a
                // dropped car does nothing.
                CarDataHolder car = _carDataController.getCar(answer.getResult().getCarId());
                if(car != null) {
                    car.setInitialized();
                }
            }
        }

        @Override
        public void showResults(SocketClientInterfaces.Answer<RealTimeDataHolder> answer) {

        }
    };

    /**
     * Hands the new car list to the controller only on error code 0; any failed answer leaves the
     * current cars in place.
     */
    private SocketClientInterfaces.OnSocketClientAnswered<?> _onGetCars = new SocketClientInterfaces.OnSocketClientAnswered<List<CarDataHolder>>() {
        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<List<CarDataHolder>> answer) {
            if(answer.getErrorCode() == 0) {
                _carDataController.createCars(answer.getResult());
            }
        }

        @Override
        public void showResults(SocketClientInterfaces.Answer<List<CarDataHolder>> answer) {

        }
    };

    private SocketClientInterfaces.OnSocketClientAnswered<?> _onEventsAnswer = new SocketClientInterfaces.OnSocketClientAnswered<EventsHolder>() {

        // Private lock for this handler, so answers that arrive together are written to the
        // database one at a time.
        private final Object locker = new Object[0];

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<EventsHolder> answer) {
            synchronized (locker) {
                EventsHolder eventsHolder = answer.getResult();

                // Answers with no holder, a negative car id or an empty list are dropped before
                // any database work.
                if (eventsHolder != null && eventsHolder.getCarId() > -1 && eventsHolder.getList().size() > 0) {
                    int carId = eventsHolder.getCarId();
                    CarPreferencesController carPreferences = new CarPreferencesController(_context, carId);
                    if (carId > -1) {
                        writeToDB(eventsHolder.getList(), carPreferences);
                        CarDataHolder car = _carDataController.getCar(carId);
                        if (car != null) {
                            // The unread count is the number of stored events after the last one
                            // seen, further limited to the event history window by getEventsCount.
                            car.setEventCount(getEventsCount(getEventHistory(carId, carPreferences.getLastSeenEvent(), 0)));
                        }
                    }
                }
            }
        }

        @Override
        public void showResults(SocketClientInterfaces.Answer<EventsHolder> answer) {

        }

        // Stores each received event and advances the per-car received-at time to the newest event
        // timestamp it has seen.
        private void writeToDB(List<EventHolder> list, CarPreferencesController carPreferences) {
            long dt = carPreferences.getEventsReceiveAt();
            // Placeholder event holding the stored received-at time, so the saved value can only
            // move forward: stored 1000 with events at 900 and 1500 gives 1500, while events all
            // at or below 1000 leave 1000.
            EventHolder lastEvent = new EventHolder(-1, new DateTimeHolder(dt), -1);
            MainDBAdapter db = MainDBAdapter.getInstance();
            for (EventHolder event : list) {
                // Each event's record is deleted just before it is created, so receiving the same
                // event again does not leave two rows.
                db.deleteRecordEventHistory(event);
                db.createRecordEventsHistory(event);

                if (lastEvent.getTime().getTimestamp() < event.getTime().getTimestamp()) {
                    lastEvent = event;
                }
            }
            carPreferences.setEventsReceivedAt(lastEvent.getTime().getTimestamp());
        }
    };

    /**
     * Shared by every car-specific request code registered in setInterfaces; error codes other
     * than VEHICLE_NOT_FOUND are ignored.
     */
    private SocketClientInterfaces.OnSocketClientAnswered<?> _onVehicleNotFound = new SocketClientInterfaces.OnSocketClientAnswered<CarData>() {

        private final Object locker = new Object[0];

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<CarData> answer) {
            synchronized (locker) {
                // the vehicle is unknown to the server
                if(answer.getErrorCode() == ErrorCodes.VEHICLE_NOT_FOUND) {
                    // The car id comes from the answer's result, then the full list is requested
                    // again so the controller matches the server.
                    _carDataController.removeCar(answer.getResult().getCarId());
                    getCars();
                }
            }
        }

        @Override
        public void showResults(SocketClientInterfaces.Answer<CarData> answer) {
        }

    };

    /**
     * Handles the answer to a session restore: only on error code 0 with a connected client is the
     * client marked initialized and the car count and user details refreshed.
     */
    private SocketClientInterfaces.OnSocketClientAnswered<?> _onRestoreSessionAnswered = new SocketClientInterfaces.OnSocketClientAnswered<LoginAnswer.User>() {

        private final Object locker = new Object[0];

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<LoginAnswer.User> answer) {
            synchronized (locker) {
                if(answer.getErrorCode() == 0) {
                    // If the connection dropped before the answer was handled, nothing is changed,
                    // even on success.
                    if(_tcpClient != null && _tcpClient.isConnected()){
                        _tcpClient.setInitialized();
                        _carDataController.setUserCarsCount(answer.getResult().getUserCarsCount());
                        _preferences.setUserDetails(answer.getResult().getUserDetails());
                    }
                }
            }
        }

        @Override
        public void showResults(SocketClientInterfaces.Answer<LoginAnswer.User> answer) {
        }

    };

}
