/*
 * Holds the process-wide list of the user's vehicles and the active vehicle, and merges incoming
 * real-time telemetry into them. A list is loaded from the local database at start (setCars()) or
 * built from a server list (createCars); both end in setCars(CarsHolder), which picks and stores
 * the active car through setActiveCar. refreshCarsData asks the DataServer for fresh data on a
 * background thread, and real-time data handed to addCarData is merged part by part, keeping only
 * parts newer than what the car already holds. List replacement, active-car changes and database
 * writes share _lock, and the active-car listener is always called on the main thread.
 */
package com.pelritec.core.android.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelritec.core.R;
import com.pelritec.core.android.DataServer;
import com.pelritec.core.android.controller.preferences.CarPreferencesController;
import com.pelritec.core.android.controller.preferences.PreferencesController;
import com.pelritec.core.android.controller.preferences.PrivatePreferencesController;
import com.pelritec.core.android.holder.EventHolder;
import com.pelritec.core.android.holder.LocationHolder;
import com.pelritec.core.android.holder.RealTimeDataHolder;
import com.pelritec.core.android.holder.TelemDataFuelHolder;
import com.pelritec.core.android.holder.TelemDataPositionHolder;
import com.pelritec.core.android.holder.TelemDataSensorsHolder;
import com.pelritec.core.android.holder.TelemDataStatesHolder;
import com.pelritec.core.android.holder.car.CarAdditionalDataHolder;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.android.holder.car.CarsHolder;
import com.pelritec.core.db.MainDBAdapter;
import com.pelritec.core.tools.DateUtils;
import com.pelritec.core.tools.Functions;
import com.prilevel.androidtools.holder.DateTimeHolder;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Controller for vehicle data. Contains internal list of vehicles, with last data
 */

public class CarDataController {
    private static CarDataController _instance = null;

    /**
     * Returns null until setInstance has run.
     */
    public static CarDataController getInstance() {
        return _instance;
    }

    /**
     * Monitor shared by list replacement, demo filling, active-car reads and changes, and the
     * database rewrite in saveCars.
     */
    private final Object _lock = new Object[0];
    private DataServer _dataServer = null;
    private PreferencesController _preferences = null;
    private CarsHolder _cars = new CarsHolder();
    /**
     * May hold a placeholder car with id -1 when no real car could be chosen; _activeCarLast only
     * ever receives a car whose id is above 0.
     */
    private CarDataHolder _activeCar = null;
    private CarDataHolder _activeCarLast = null;
    private OnActiveCarChanged _onActiveCarChanged;
    private int _userCarsCount = 0;

    /**
     * Upper bound on cars loaded from the database, and the value isAllUserCarsCached compares the
     * user's car count against.
     */
    public final int CARS_COUNT_LIMIT;

    /**
     * Added to a car's lastRequest, which is a System.currentTimeMillis() stamp, so it is read in
     * milliseconds.
     */
    public final int REFRESH_THRESHOLD;


    /**
     * Builds the DataServer and its preferences first, then hands the new controller back to that
     * DataServer, so the two refer to each other.
     */
    public static void setInstance(Context context) {
        _instance = new CarDataController(new DataServer(context, new PreferencesController(context)));
        _instance.getDataServer().setCarDataController(_instance);
    }

    public interface OnActiveCarChanged{
        void onActiveCarChange(CarDataHolder car);
    }

    public void setOnActiveCarChanged(OnActiveCarChanged onActiveCarChanged) {
        _onActiveCarChanged = onActiveCarChanged;
    }

    /**
     * Resource limits are read before any loading, because setCars() passes CARS_COUNT_LIMIT to
     * the database query.
     */
    public CarDataController(DataServer dataServer) {
        _dataServer = dataServer;
        _preferences = _dataServer.getPreferences();

        CARS_COUNT_LIMIT = _dataServer.getContext().getResources().getInteger(R.integer.car_list_limit);
        REFRESH_THRESHOLD = _dataServer.getContext().getResources().getInteger(R.integer.car_refresh_threshold);

        // A logged-out user starts with an empty list until createCars or setCars fills it.
        if (_preferences.isLoggedIn()) {
            setCars();
        }
    }

    public CarDataHolder getActiveCarLast() {
        return _activeCarLast;
    }

    public DataServer getDataServer() {
        return _dataServer;
    }

    public PreferencesController getPreferences() {
        return _preferences;
    }

    public int getUserCarsCount() {
        return _userCarsCount;
    }

    /**
     * Create new data controller cars list to work with new _cars being loaded
     * @param cars
     */
    public void createCars (List<CarDataHolder> cars) {
        // Cars already held keep their in-memory state. Only ids not seen before go through
        // createCar, and cars missing from the new list are dropped. An empty list leaves the
        // current list as it is, as setCars() does, since no car could become active.
        if (cars.isEmpty()) {
            return;
        }
        CarsHolder newCars = new CarsHolder();
        CarsHolder oldCars = getCars();

        // Selection preferences and the username are read once here and passed to every createCar
        // call in the loop.
        PrivatePreferencesController privatePreferences = new PrivatePreferencesController(_preferences.getContext());
        List<Integer> selectedCars = privatePreferences.getSelectedCars();
        String username = _preferences.getUsername();
        boolean selectAllCars = privatePreferences.isSelectAll();

        // get old selected state and create cars
        for (CarDataHolder car : cars) {
            // get car from cache
            CarDataHolder oldCar = oldCars.get(car.getId());

            if (oldCar == null)
                oldCar = createCar(username, car, selectedCars, selectAllCars);

            newCars.put(oldCar);
        }

        // The guard above ensures newCars is not empty, which setCars(CarsHolder) needs to pick an
        // active car.
        setCars(newCars);
    }

    public void clearCars() {
        getCars().clear();
    }

    public void saveCars() {
        // Demo cars and logged-out sessions are never written to the database.
        if (_preferences.isDemo() || !_preferences.isLoggedIn()) {
            return ;
        }

        final String username = _preferences.getUsername();
        // Username and car list are taken on the calling thread; only the database work runs on
        // the new thread.
        final List<CarDataHolder> cars = getCars().values();

        if (!TextUtils.isEmpty(username) && cars.size() > 0) {
            Schedulers.newThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    saveCars(username, cars);
                }
            });
        }
    }

    private void saveCars(String username, List<CarDataHolder> cars) {
        // Deleting the user's rows first and then inserting each car leaves the stored rows
        // matching the given list; holding _lock keeps two saves from interleaving.
        synchronized (_lock) {
            MainDBAdapter adapter = MainDBAdapter.getInstance();
            // delete all records ..
            adapter.deleteRecordCars(username);
            // .. and add all cars from internal list
            for (CarDataHolder car : cars) {
                adapter.createRecordCar(username, car);
            }
        }
    }

    /**
     * The active car is refreshed first with isNew and isActive set, so it skips the time
     * threshold and also fetches events. The other cars follow, 100 ms apart. The loop stops as
     * soon as the TCP client is missing or not initialized.
     */
    public void refreshCarsData(final Context context) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                CarDataHolder activeCar = getActiveCar();
                refreshCarData(context, activeCar, true, true);

                for (CarDataHolder car : getCars().values()) {

                    if (_dataServer.getTcpClient() != null) {
                        if (_dataServer.getTcpClient().isInitialized()) {
                                if (car != activeCar) {
                                refreshCarData(context, car, false, false);
                                Functions.getInstance().sleep(100);
                            }
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        });
        // Minimum priority keeps the refresh from competing with foreground work.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }


    /**
     * Ids of 0 or below, such as the -1 placeholder, are ignored. For a car that is not new, a
     * request is sent only once the threshold has passed. Example: lastRequest 10000 and
     * REFRESH_THRESHOLD 30000 skip the car until the clock passes 40000.
     */
    public void refreshCarData(Context context, CarDataHolder car, boolean isNew, boolean isActive) {
        if (car.getId() <= 0) {
            return;
        }

        if (!isNew) {
            // check if time of refresh elapsed
            long threshold = car.getLastRequest() + REFRESH_THRESHOLD;
            if (threshold >= System.currentTimeMillis()) {
                return;
            }
        }

        _dataServer.getCarData(car.getId());

        if (isActive)
            refreshCarEvents(context, car);
    }


    /**
     * Requests event history since the stored receive time for that car, encoded through
     * DateUtils, with Integer.MAX_VALUE as the count.
     */
    public void refreshCarEvents(Context context, CarDataHolder car) {
        if (car != null) {
            CarPreferencesController carPreferences = new CarPreferencesController(context, car.getId());
            long sinceDate = carPreferences.getEventsReceiveAt();
            _dataServer.getEventHistory(car.getId(), DateUtils.encodeDate(sinceDate), Integer.MAX_VALUE);
        }
    }

    public void getRealTimeData() {
        _dataServer.getRealTimeData();
    }

    /**
     * An empty list falls through to getCarsSync, which fills it only in demo mode; otherwise the
     * same empty holder comes back.
     */
    public CarsHolder getCars() {
        return _cars.size() > 0 ? _cars : getCarsSync();
    }

    private CarsHolder getCarsSync() {
        synchronized (_lock) {
            if (_preferences.isDemo()) {
                // Demo mode always presents two fixed cars with ids 1 and 2.
                final CarDataHolder car1 = new CarDataHolder(1, "Test Vehicle 1");
                final CarDataHolder car2 = new CarDataHolder(2, "Test Vehicle 2");
                _cars.put(car1.getId(), car1);
                _cars.put(car2.getId(), car2);
            }

            return _cars;
        }
    }

    /**
     * Never returns null: an unknown id gives a new placeholder with id -1 that is not added to
     * the list.
     */
    public CarDataHolder getCar(int id) {

        CarDataHolder car = getCars().get(id);

        if (car == null)
            return new CarDataHolder(-1, "-");
        else
            return car;
    }


    public void removeCar(int carId) {
        CarsHolder cars = getCars();
        cars.remove(Integer.valueOf(carId));
    }


    /**
     * Retrieve first car with unseen events
     * @return
     */
    public CarDataHolder getCarWithNewEvents() {

        List<CarDataHolder> carList = getCars().getSorted();

        for (CarDataHolder car : carList) {
            if (car.getEventCount() > 0)
                return car;
        }

        return null;
    }

    /**
     * Data for a car that is not in the list is dropped.
     */
    public void addCarData(RealTimeDataHolder realTimeData) {
        CarDataHolder car = getCars().get(realTimeData.getCarId());


        if (car != null) {
            setRealTimeData(car, realTimeData);

        }
    }

    public void setActiveCar(int carId) {
        // Goes through getCar, so an unknown id makes the -1 placeholder the argument.
        setActiveCar(getCar(carId));
    }

    /**
     * Stored both in memory and in private preferences, so setCars() can restore the count on the
     * next start.
     */
    public void setUserCarsCount(int count) {
        PrivatePreferencesController pp = new PrivatePreferencesController(_preferences.getContext());

        _userCarsCount = count;

        pp.setCarsCount(count);
    }

    /**
     * Loads at most CARS_COUNT_LIMIT cars for the current username; an empty result keeps the
     * current list and active car.
     */
    public void setCars() {

        PrivatePreferencesController pp = new PrivatePreferencesController(_preferences.getContext());

        _userCarsCount = pp.getCarsCount();

        MainDBAdapter db = MainDBAdapter.getInstance();
        List<CarDataHolder> carList = db.getCars(_preferences.getUsername(), CARS_COUNT_LIMIT);

        if (carList.size() > 0) {
            setCars(new CarsHolder(carList));
        }
    }

    /**
     * Callers must pass a non-empty holder, since getSorted().get(0) is used when the stored
     * active id is -1 or not in the new list. In that case the first sorted car becomes active and
     * its id is saved before setActiveCar runs.
     */
    public void setCars (CarsHolder cars) {
        synchronized (_lock) {
            _cars = cars;

            CarDataHolder selectCar;

            int activeCarId = _preferences.getActiveCarId();

            if (activeCarId == -1 || ((selectCar = _cars.get(activeCarId)) == null)) {
                selectCar = _cars.getSorted().get(0);
                _preferences.setActiveCarId(selectCar.getId());
            }

            setActiveCar(selectCar);
        }
    }

    /**
     * True when the user owns no more cars than the local limit. Example: limit 20 and count 25
     * give false.
     */
    public boolean isAllUserCarsCached() {
        return _userCarsCount <= CARS_COUNT_LIMIT;
    }


    /**
     * A car unknown to the database gets its unseen-event count, its selected flag and its feature
     * switches from per-car preferences. A stored car keeps its saved state and only takes name,
     * alarm type and fuel capacity from the server copy, and that stored instance is returned.
     */
    private CarDataHolder createCar(String username, CarDataHolder car, List<Integer> selectedCars, boolean selectAllCars) {
        MainDBAdapter db = MainDBAdapter.getInstance();
        CarDataHolder dbCar;
        // create car
        if ((dbCar = db.getCar(username, car.getId())) == null) {

            CarPreferencesController carPreferences = new CarPreferencesController(_dataServer.getContext(),
                    car.getId());

            // init preferences
            TelemDataStatesHolder states = car.getStates();
            car.setEventCount(getEventCount(carPreferences, car.getId()));
            // Selected when "select all" is on or the id is in the saved selection.
            car.setSelected(selectAllCars || selectedCars.contains(car.getId()));

            if (states != null) {
                states.setEnableUnlock(carPreferences.isEnableUnlock());
                states.setEnableUnlockAlert(carPreferences.isEnableUnlockAlert());
                states.setEnableEngineBlocking(carPreferences.isEnableEngineBlocking());
                states.setEnableBlinkLights(carPreferences.isEnableBlinkLights());
                states.setEnableVirtualAlarm(carPreferences.isEnableVirtualAlarm());
            }
        } else {
            // updated saved car data
            dbCar.setName(car.getName());
            dbCar.setAlarmType(car.getAlarmType());
            dbCar.setFuelCapacity(car.getFuelCapacity());

            car = dbCar;
        }

        return car;
    }


    /**
     * Asks the DataServer for the event history after the last-seen time with a count of 0, then
     * counts what it returns.
     */
    private int getEventCount(CarPreferencesController carPreferences, int carId) {
        long lastSeen = getLastSeen(carPreferences);
        return _dataServer.getEventsCount(_dataServer.getEventHistory(carId, lastSeen, 0));
    }


    private long getLastSeen(CarPreferencesController carPreferences) {
        long lastSeen = carPreferences.getLastSeenEvent();
        // On first use the current time is stored as last seen, so events from before that moment
        // are never counted as unseen.
        if (lastSeen == 0) {
            lastSeen = System.currentTimeMillis();
            carPreferences.setLastSeenEvent(lastSeen);
        }
        return lastSeen;
    }

    private void setRealTimeData(CarDataHolder car, RealTimeDataHolder realTimeData) {

        // Stamps the request time that refreshCarData compares against REFRESH_THRESHOLD.
        car.setLastRequest(System.currentTimeMillis());

        // Creates the holder first, because the setters below write into car.getRealTimeData()
        // without a null check.
        if (car.getRealTimeData() == null)
            car.setRealTimeData(new RealTimeDataHolder(realTimeData.getCarId()));

        if (realTimeData.getEvent() != null)
            setEvent(car, realTimeData.getEvent());

        if (realTimeData.getPosition() != null)
            setPosition(car, realTimeData.getPosition());

        if (realTimeData.getStates() != null)
            setStates(car, realTimeData.getStates());

        if (realTimeData.getSensors()!= null)
            setSensors(car, realTimeData.getSensors());

        if (realTimeData.getResult()!= null)
            car.getRealTimeData().setResult(realTimeData.getResult());

        if (realTimeData.getFuel()!= null)
            setFuel(car, realTimeData.getFuel());

    }

    /**
     * Stores the event, recounts the unseen events from preferences and moves the car's update
     * time to the event time.
     */
    private void setEvent(CarDataHolder car, EventHolder event) {

        CarPreferencesController carPreferences = new CarPreferencesController(_dataServer.getContext(),
                car.getId());

        car.getRealTimeData().setEvent(event);
        car.setEventCount(getEventCount(carPreferences, car.getId()));

        car.setUpdateTime(event.getTime());
    }


    private void setPosition(CarDataHolder car, TelemDataPositionHolder position) {

        LocationHolder oldPosition = car.getPosition();

        // Only a strictly newer position is kept. Example: an old timestamp of 1000 and a new one
        // of 1000 leave the car unchanged.
        if (oldPosition == null || oldPosition.getTime().getTimestamp() < position.getTime().getTimestamp()) {
            car.getRealTimeData().setPosition(position);
            car.setPosition(new LocationHolder(position.getLat(), position.getLon(), position.getDirection(),
                    position.getTime()));
            car.setSpeed(position.getSpeed());
            car.setUpdateTime(position.getTime());
        }
    }

    private void setStates(CarDataHolder car, TelemDataStatesHolder states) {

        TelemDataStatesHolder oldStates = car.getRealTimeData().getStates();

        if (oldStates == null || oldStates.getTime().getTimestamp() < states.getTime().getTimestamp()) {

            // Read before the new states are stored, so the line below can compare the lock state
            // before and after the update.
            boolean locked = car.isLocked();

            car.getRealTimeData().setStates(states);
            car.setUpdateTime(states.getTime());
            // The unlocked flag needs the unlock alert to be enabled. Once set, it stays set until
            // the alert is disabled. Otherwise it is set when the car goes from locked to not
            // locked. Example: locked before, unlocked after, alert on gives true; with the alert
            // off it gives false.
            car.setUnlocked(car.isEnableUnlockAlert() && (car.isUnlocked() || locked && !car.isLocked()));

            CarPreferencesController carPreferences = new CarPreferencesController(_preferences.getContext(),
                    car.getId());

            // The server's feature switches are written to per-car preferences, the same values
            // createCar reads for new cars.
            carPreferences.setEnableVirtualAlarm(states.isEnableVirtualAlarm());
            carPreferences.setEnableBlinkLights(states.isEnableBlinkLights());
            carPreferences.setEnableEngineBlocking(states.isEnableEngineBlocking());
            carPreferences.setEnableUnlock(states.isEnableUnlock());
            carPreferences.setEnableUnlockAlert(states.isEnableUnlockAlert());
        }
    }
    private void setSensors(CarDataHolder car, TelemDataSensorsHolder sensors) {

        TelemDataSensorsHolder oldSensors = car.getRealTimeData().getSensors();

        if (oldSensors == null || oldSensors.getTime().getTimestamp() < sensors.getTime().getTimestamp()) {

            // Used without a null check, so the car must already carry additional data.
            CarAdditionalDataHolder additionalData = car.getCarAdditionalData();

            car.getRealTimeData().setSensors(sensors);
            car.setUpdateTime(sensors.getTime());

            // A multiplier of 0 is taken from the first newer sensor reading's voltage; a non-zero
            // value is never overwritten here.
            if (additionalData.getVoltageMultiplier() == 0)
              additionalData.setVoltageMultiplier(sensors.getVolt());
        }
    }

    private void setFuel(CarDataHolder car, TelemDataFuelHolder fuel) {

        TelemDataFuelHolder oldFuel = car.getRealTimeData().getFuel();

        // Same newer-only rule as the other parts: an equal or older timestamp is ignored.
        if (oldFuel == null || oldFuel.getTime().getTimestamp() < fuel.getTime().getTimestamp()) {
            car.getRealTimeData().setFuel(fuel);
            car.setUpdateTime(fuel.getTime());
        }
    }

    public void setActiveCar(CarDataHolder activeCar) {
        synchronized (_lock) {
            // The outgoing car is remembered as the last active car and a real-time request is
            // sent for it, but only when it is a real car.
            if (_activeCar != null && _activeCar.getId() > 0) {
                _activeCarLast = _activeCar;
                getDataServer().getRealTimeData(_activeCar);
            }

            // A car that is not listed is added after removing the entry given by removeLast.
            if (!_cars.contains(activeCar)) {
                _cars.remove(_cars.removeLast());
                _cars.put(activeCar);
            }
            // A car already listed (e.g. found again by the search) is the listed one, which gets its data.
            activeCar = _cars.get(activeCar.getId());

            // Stamped on the listed instance, so the selection time stays with the car kept in the
            // list.
            activeCar.setSelectedActiveAt(new DateTimeHolder());

            _preferences.setActiveCarId(activeCar.getId());

            setCar(activeCar);

            // Falls back to the first listed car when the chosen one is the -1 placeholder.
            checkActiveCar(getCars());
        }
    }

    /**
     * Never returns null. With no active car, or only the placeholder, the id saved in preferences
     * is tried and then the first listed car. With an empty list a -1 placeholder becomes the
     * active car.
     */
    public CarDataHolder getActiveCar() {
        synchronized (_lock) {
            CarsHolder cars = getCars();
            // if there is no active car, it is taken from preferences.
            if ((_activeCar == null || _activeCar.getId() == -1) &&  cars.size() > 0) {
                setCar(cars.get(_preferences.getActiveCarId()));
                checkActiveCar(cars);
            }

            if (_activeCar == null) {
                setCar(new CarDataHolder(-1, "-"));
            }


            return _activeCar;
        }
    }

    private void checkActiveCar(CarsHolder cars) {
        if ((_activeCar == null || _activeCar.getId() == -1) &&  cars.size() > 0) {
            // Takes the first entry in the holder's iteration order.
            setCar(cars.entrySet().iterator().next().getValue());
        }

    }

    /**
     * The listener fires only when the reference changes, and it is posted to the main looper, so
     * it runs on the main thread even when called from the refresh thread.
     */
    private void setCar(final CarDataHolder car) {
        if (_activeCar != car) {
            _activeCar = car;
            if (_onActiveCarChanged != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        _onActiveCarChanged.onActiveCarChange(car);
                    }
                });
            }
        }
    }

}
