/*
 * Shows the live state of one selected car (voltage, alarm, virtual alarm, new-event banner and
 * street address) and lets the user act on it through buttons, two popups and confirm dialogs.
 * onStart and onServiceConnected both run setUpFragment, which picks the active car, registers
 * answer listeners on the data server and asks for real-time data; onStop undoes this by removing
 * the listeners, turning real-time data off and clearing animations, sound, handler tasks and
 * popups. Server answers are routed by request id to the listener fields, which redraw through
 * updateUiElements, setEventCounter or setActiveCar. All of them first check the answer's car
 * against _visibleCar. Subclasses fill in the empty hooks for fuel, car parts, engine blocking and
 * the block and unlock dialogs.
 */
package com.pelritec.core.android.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelritec.core.Answers;
import com.pelritec.core.R;
import com.pelritec.core.android.controller.DialogFragmentController;
import com.pelritec.core.android.controller.preferences.CarPreferencesController;
import com.pelritec.core.android.helper.MeasureSystemHelper;
import com.pelritec.core.android.holder.AddressHolder;
import com.pelritec.core.android.holder.EventHolder;
import com.pelritec.core.android.holder.EventsHolder;
import com.pelritec.core.android.holder.RealTimeDataHolder;
import com.pelritec.core.android.holder.TelemDataFuelHolder;
import com.pelritec.core.android.holder.TelemDataPositionHolder;
import com.pelritec.core.android.holder.TelemDataSensorsHolder;
import com.pelritec.core.android.holder.TelemDataStatesHolder;
import com.pelritec.core.android.holder.car.CarAdditionalDataHolder;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.android.interfaces.OnCarSelected;
import com.pelritec.core.anim.BlinkLights;
import com.pelritec.core.constants.Constants;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.network.protocol.answers.SetExtraAnswer;
import com.pelritec.core.network.protocol.requests.CarDataUpdateRequest;
import com.pelritec.core.network.protocol.requests.CarDetailsRequest;
import com.pelritec.core.network.protocol.requests.EventHistoryRequest;
import com.pelritec.core.network.protocol.requests.SetExtraRequest;
import com.pelritec.core.network.protocol.requests.carlist.CarListRequest;
import com.pelritec.core.tools.AddressResolver;
import com.pelritec.core.tools.Functions;
import com.pelritec.core.ui.CircleButtonLayout;
import com.pelritec.core.ui.MessageLayout;
import com.pelritec.core.ui.PopupWindow;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.interfaces.FRAGMENT;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public abstract class CarInfoFragment extends SwipeFragment {
    /**
     * Monitor used only while a popup is built or dismissed; an empty array serves as a plain lock
     * object.
     */
    private final Object _lock = new Object[0];
    private PopupWindow _popupMenu;
    private PopupWindow _popupMoreInfo;
    private MessageLayout _layoutMessage;
    private CircleButtonLayout _layoutMore;
    private CircleButtonLayout _layoutVoltage;
    private CircleButtonLayout _layoutVirtualAlarm;
    /**
     * Newest timestamp seen among the states, event and position data; it is only ever raised, and
     * nothing in this class resets it when the car changes.
     */
    private long _updateTime = 0;
    private TextView _textAddress;
    protected MeasureSystemHelper _measureSystemHelper;
    protected CarPreferencesController _carPreferences;
    /**
     * Last alarm state handled by showAlarmNotification, kept so blinking starts or stops only
     * when the state changes; _cbAlarm's activated state is copied from it.
     */
    protected boolean _alarmActivated = false;
    /**
     * At most one player is held; playSound releases the previous one before creating the next,
     * and onStop releases it.
     */
    private MediaPlayer _mediaPlayer = null;
    private AddressResolver _addressResolver = new AddressResolver();
    /**
     * Bound to the main looper; it runs the delayed car refresh and the spinner-stop task, and
     * onStop clears every callback on it.
     */
    private Handler _handler = new Handler(Looper.getMainLooper());

    // imgCarLights animation
    private Animation _lightsAnimation;
    /**
     * Delay in milliseconds read from resources, passed to each address request.
     */
    private int _animDelay;
    private View _carLights;
    private View _cbAlarm;
    /**
     * Car whose data the screen shows; answers for other car ids are ignored by comparing against
     * its id.
     */
    protected CarDataHolder _visibleCar;

    @Override
    public FRAGMENT get() {
        return EnumConstants.FRAGMENT.CAR_INFO;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated into _main before super.onCreateView runs, and the view the
        // superclass returns then replaces _main, so every lookup below searches that returned
        // view.
        _main = inflater.inflate(R.layout.fragment_car_info, container, false);
        _main = super.onCreateView(inflater, container, savedInstanceState);
        _measureSystemHelper = new MeasureSystemHelper(requireContext(), getPreferences());

        _carLights = _main.findViewById(R.id.imgCarLights);
        _cbAlarm = _main.findViewById(R.id.cbAlarm);
        _layoutMore = _main.findViewById(R.id.layoutMore);
        _layoutVoltage = _main.findViewById(R.id.layoutVoltage);
        _layoutVirtualAlarm = _main.findViewById(R.id.layoutVirtualAlarm);
        _layoutMessage = _main.findViewById(R.id.layoutMessage);
        _textAddress = _main.findViewById(R.id.textAddress);

        _animDelay = getResources().getInteger(R.integer.animation_default);

        getControllerActivity().getMenuToggle().setDrawerIndicatorEnabled(true);
        setTitle(R.string.app_name);
        // One animation instance serves both the endless alarm blinking and the short blink after
        // a lights command; its listener hides the lights view when it ends.
        _lightsAnimation = new BlinkLights(getContext());
        _lightsAnimation.setAnimationListener(_lightsAnimationListener);

        // Only the main content area is wired to the pull-to-refresh gesture.
        getSwipeRefreshLayout().setView(_main.findViewById(R.id.mainContent));
        getSwipeRefreshLayout().setOnRefreshListener(new ListViewRefreshListener());

        // A single listener handles every button and picks the action by view id.
        ButtonClickListener buttonClickListener = new ButtonClickListener();
        _main.findViewById(R.id.btnMore).setOnClickListener(buttonClickListener);
        _main.findViewById(R.id.btnEngineBlocking).setOnClickListener(buttonClickListener);
        _main.findViewById(R.id.btnUnlock).setOnClickListener(buttonClickListener);
        _main.findViewById(R.id.btnVirtualAlarm).setOnClickListener(buttonClickListener);
        _main.findViewById(R.id.btnLocation).setOnClickListener(buttonClickListener);
        _layoutMessage.setOnClickListener(buttonClickListener);

        return _main;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The resolver starts before setUpFragment because showing the car can already request an
        // address from it.
        _addressResolver.start();
        getControllerActivity().addOnCarSelected(_onCarSelected);
        setUpFragment();
    }

    @Override
    public void onStop() {
        _addressResolver.stop();
        // Same condition as in setUpFragment, so listeners are removed only when they could have
        // been added.
        if (getTcpClient() != null || getPreferences().isDemo()) {
            removeInterfaces();
        }
        // With onOff false the config byte is built from (false, false, unlock alert flag, false,
        // true, false), so only those two flags stay on for the car.
        if (getTcpClient() != null && _visibleCar != null) {
            setActiveCarRealTimeData(_visibleCar, false);
        }

        // Cancelling first ends any endless alarm blink; stopAnimation then hides the lights view
        // and clears it.
        _lightsAnimation.cancel();

        stopAnimation();
        if (_mediaPlayer != null) {
            _mediaPlayer.release();
            _mediaPlayer = null;
        }
        super.onStop();

        getControllerActivity().removeOnCarSelected(_onCarSelected);
        // The pending car data refresh and spinner-stop task are dropped and the spinner is
        // cleared here, so no refresh state carries over to the next start.
        _handler.removeCallbacksAndMessages(null);
        getSwipeRefreshLayout().setRefreshing(false);
        // Each popup's dismiss listener then sets its field back to null.
        dismissPopup(_popupMenu);
        dismissPopup(_popupMoreInfo);
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();

        // setUpFragment runs again here because its work depends on getTcpClient() or demo mode,
        // which may not have held when onStart ran.
        setUpFragment();
    }

    /**
     * Needs a TCP client or demo mode to register listeners and show a car. _onRealTimeData is
     * registered under two request ids because both the real-time stream and car data updates
     * deliver a RealTimeDataHolder.
     */
    private void setUpFragment() {
        if (getTcpClient() != null || getPreferences().isDemo()) {
            setVisibleCar(getActiveCar());
            getDataServer().getInterfaces().addOnAnswered(Constants.REAL_TIME_REQUEST_ID, _onRealTimeData);
            getDataServer().getInterfaces().addOnAnswered(CarDataUpdateRequest.REQUEST_ID, _onRealTimeData);
            getDataServer().getInterfaces().addOnAnswered(EventHistoryRequest.REQUEST_ID, _onEventsAnswer);
            getDataServer().getInterfaces().addOnAnswered(CarListRequest.REQUEST_ID, _onCarListAnswered);
            getDataServer().getInterfaces().addOnAnswered(SetExtraRequest.REQUEST_ID, _onSetExtraAnswered);
            getDataServer().getInterfaces().addOnAnswered(CarDetailsRequest.REQUEST_ID, _onCarDetailsAnswered);

            showActiveCar(_visibleCar);

            // The runnable reads _visibleCar when it runs, not when it is posted, so a car chosen
            // during the delay is the one refreshed.
            _handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getCarDataController().refreshCarData(getContext(), _visibleCar, true, true);
                }
            }, getResources().getInteger(R.integer.animation_default));
        }
        if (getTcpClient() != null && _visibleCar != null) {
            setActiveCarRealTimeData(_visibleCar, true);
        }
    }

    /**
     * Builds a new popup each call and replaces the field; it is not shown here, only the btnMore
     * click shows it.
     */
    private void setUpPopupMenu(CarDataHolder car) {
        synchronized (_lock) {
            View view = getLayoutInflater().inflate(R.layout.popup_car_preferences, null);
            setUpPopupMenuButton(car, view);
            _popupMenu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _popupMenu.setOutsideTouchable(true);
            _popupMenu.setFocusable(true);
            _popupMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            _popupMenu.setOnDismissListener(new OnPopupMenuDismiss());
        }
    }

    /**
     * The popup has a fixed width from resources; its content is first drawn with the progress bar
     * shown, and the car details answer redraws it with the bar hidden.
     */
    private void setUpPopupMoreInfo(CarDataHolder car) {
        synchronized (_lock) {
            View view = getViewMoreInfo(car);
            _popupMoreInfo = new PopupWindow(
                    view,
                    getResources().getDimensionPixelSize(R.dimen.car_more_info_popup_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            _popupMoreInfo.setOutsideTouchable(true);
            _popupMoreInfo.setFocusable(true);
            _popupMoreInfo.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            _popupMoreInfo.setOnDismissListener(new OnPopupMoreInfoDismiss());
        }
    }

    /**
     * The virtual alarm button's checked state mirrors the reported state; subclasses can override
     * it.
     */
    protected void setUpBtnLock(TelemDataStatesHolder states) {
        _layoutVirtualAlarm.setChecked(states.isVirtualAlarmActive());
    }

    /**
     * Null is accepted, so callers can pass a popup field that was never built or has been
     * dismissed.
     */
    protected void dismissPopup(PopupWindow popup) {
        synchronized (_lock) {
            if (popup != null) {
                popup.dismiss();
            }
        }
    }

    private View getViewMoreInfo(CarDataHolder car) {
        View view = getLayoutInflater().inflate(R.layout.popup_car_more_info, null);
        setUpViewMoreInfo(view, car, true);
        return view;
    }

    /**
     * Each label is filled through a string template from the car's additional data; color and
     * engine codes are turned into text by Functions. The car must carry additional data, since it
     * is read without a null check. showProgress controls the progress bar while details are still
     * loading.
     */
    protected void setUpViewMoreInfo(View view, CarDataHolder car, boolean showProgress) {
        CarAdditionalDataHolder additionalData = car.getCarAdditionalData();
        ((TextView) view.findViewById(R.id.textLicensePlate)).setText(getString(R.string.template_labeled_license_plate, additionalData.getLicensePlate()));
        ((TextView) view.findViewById(R.id.textModel)).setText(getString(R.string.template_labeled_model, additionalData.getModel()));
        ((TextView) view.findViewById(R.id.textColor)).setText(getString(R.string.template_labeled_color, Functions.getInstance().getColor(requireContext(), additionalData.getColor())));
        ((TextView) view.findViewById(R.id.textYear)).setText(getString(R.string.template_labeled_year, additionalData.getYear()));
        ((TextView) view.findViewById(R.id.textEngine)).setText(getString(R.string.template_labeled_engine, Functions.getInstance().getEngine(requireContext(), additionalData.getEngine())));
        ((TextView) view.findViewById(R.id.textImei)).setText(getString(R.string.template_labeled_imei, additionalData.getImei()));
        ((TextView) view.findViewById(R.id.textGpsSatellites)).setText(getString(R.string.template_labeled_gps_satellites, additionalData.getGpsSatellites()));
        view.findViewById(R.id.progressBar).setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }

    /**
     * Subclasses can pass their own listener; the car argument is not used here.
     */
    protected void setUpPopupMenuButton(CarDataHolder car, View view, View.OnClickListener listener) {
        view.findViewById(R.id.btnSettings).setOnClickListener(listener);
        view.findViewById(R.id.btnEdit).setOnClickListener(listener);
    }

    protected void setUpPopupMenuButton(CarDataHolder car, View view) {
        setUpPopupMenuButton(car, view, new PopupWindowBtnClick());
    }

    /**
     * Real-time data is always switched on for the car, but the UI is redrawn only for a real car
     * id (above 0) that already has real-time data.
     */
    protected void showActiveCar(CarDataHolder car) {
        setActiveCarRealTimeData(car, true);
        if (car.getId() > 0 && car.getRealTimeData() != null) {
            updateUiElements(car);
        }
    }

    /**
     * Shows a simple warning dialog with the server connection error text.
     */
    protected void showErrorByState() {
        DialogParamsHolder dph = new DialogParamsHolder();
        dph.setMode(EnumConstants.DIALOG_MODE.SIMPLE_WARNING);
        dph.setTitle(getString(R.string.error));
        dph.setMessage(getString(R.string.error_connecting_to_server));
        DialogFragmentController.make(dph, getChildFragmentManager()).show();
    }

    /**
     * Six flags are packed into one config value; with onOff true every flag is on, with false
     * only the unlock alert flag (if the car enables it) and the fifth flag stay on.
     */
    private void setActiveCarRealTimeData(CarDataHolder car, boolean onOff) {
        int flags = Functions.getInstance().getConfigByte(onOff, onOff, onOff || car.isEnableUnlockAlert(),
                onOff, true, onOff);
        getDataServer().getRealTimeData(car.getId(), flags);
    }

    private void getCarData(CarDataHolder car) {
        getDataServer().getCarData(car.getId());
    }

    /**
     * Set alive view (active, inactive)
     */
    protected void setUiElements(CarDataHolder car) {
        _layoutMore.setEnabled(true);
        _layoutVirtualAlarm.setEnabled(car.isEnableVirtualAlarm());
    }

    /**
     * Does nothing unless the fragment is active and the car holds real-time data. It then
     * applies, in order, the fuel hook, voltage, states, event count and position, each only when
     * that part of the data is present.
     */
    private void updateUiElements(final CarDataHolder car) {
        final RealTimeDataHolder realTimeDataHolder = car.getRealTimeData();
        if (isActive() && realTimeDataHolder != null) {
            TelemDataFuelHolder fuel = realTimeDataHolder.getFuel();
            setUiElements(car);
            setUpLayoutFuel(realTimeDataHolder, fuel);

            TelemDataSensorsHolder sensors = realTimeDataHolder.getSensors();
            if (sensors != null) {
                _layoutVoltage.setEnabled(true);
                // A max of 1 means not yet set. Example: a voltage multiplier of 2 gives 18 * 2 =
                // 36; a multiplier of 0 gives 0, so 1 is kept and the max is worked out again on
                // the next update.
                if (_layoutVoltage.getMax() == 1) { // not configured max voltage
                    int voltageMax = 18 * car.getCarAdditionalData().getVoltageMultiplier();
                    _layoutVoltage.setMax(voltageMax > 0 ? voltageMax : 1);
                }
                // The volt value is in tenths and is cast to float before dividing, so 121 shows
                // as 12.1 rather than being cut to 12 by integer division.
                _layoutVoltage.setValue((float) sensors.getVolt() / 10); // 121 for 12,1V
            }
            TelemDataStatesHolder states = realTimeDataHolder.getStates();
            if (states != null) {
                long timestamp = states.getTime().getTimestamp();
                if (timestamp > _updateTime) {
                    _updateTime = timestamp;
                }
                // setCarParts and setUpBtnEngineBlocking are empty here and are filled in by
                // subclasses.
                setCarParts(states);
                setUpBtnEngineBlocking(car);
                setUpBtnLock(states);
                // showAlarmNotification must run first, because it updates _alarmActivated, which
                // the next line copies onto the alarm view.
                showAlarmNotification(states.isAlarmActivated());
                _cbAlarm.setActivated(_alarmActivated);
                _cbAlarm.setSelected(states.isAlarmOn());
            }
            final EventHolder event = realTimeDataHolder.getEvent();
            if (event != null) {
                // The banner count comes from the car's own event count, not from the event; the
                // event only supplies a timestamp.
                getControllerActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setEventCounter(car.getId(), car.getEventCount());
                        long timestamp = event.getTime().getTimestamp();
                        if (timestamp > _updateTime) {
                            _updateTime = timestamp;
                        }
                    }
                });
            }

            TelemDataPositionHolder positionHolder = realTimeDataHolder.getPosition();
            if (positionHolder != null) {
                long timestamp = positionHolder.getTime().getTimestamp();
                if (timestamp > _updateTime) {
                    _updateTime = timestamp;
                }
                // The car id is captured in the answer handler so that an address arriving after a
                // car change is dropped.
                _addressResolver.getAddress(AddressResolver.Request.builder()
                        .context(getContext())
                        .lat(positionHolder.getLat())
                        .lng(positionHolder.getLon())
                        .delay(_animDelay)
                        .onAnswer(new OnAddressAnswer(car.getId()))
                        .build());
            }
        }
    }

    /**
     * This puts the controls back to their empty state. Setting the voltage max back to 1 makes
     * updateUiElements work out the max again for the next car. The banner is hidden at once: a
     * fade-out would end after the next car's banner is set and hide it again.
     */
    protected void resetUIElements() {
        _layoutMore.setEnabled(false);
        _layoutVoltage.setEnabled(false);
        _layoutVirtualAlarm.setEnabled(false);
        _cbAlarm.setActivated(false);
        _cbAlarm.setSelected(false);
        _textAddress.setText("");
        _layoutMessage.setVisibility(View.GONE);
        _layoutVoltage.setMax(1);
    }

    /**
     * A count of 0 or less clears the banner. A positive count first dismisses the more-info
     * popup, which is anchored on this banner, and then shows the count as an error message.
     */
    private void setEventCounter(int carId, int count) {
        if (_layoutMessage != null) {
            if (count <= 0) {
                _layoutMessage.clear(carId > 0);
            } else {
                dismissPopup(_popupMoreInfo);
                _layoutMessage.setText(MessageLayout.TYPE.ERROR, getString(R.string.msg_new_events_count, count));
            }
        }
    }

    /**
     * Empty hook for subclasses that show fuel data.
     */
    protected void setUpLayoutFuel(RealTimeDataHolder realTimeDataHolder, TelemDataFuelHolder fuel) {

    }

    /**
     * Shows or hides a car part: true gives VISIBLE, false gives GONE.
     */
    protected void setPartOpen(View part, boolean visible) {
        part.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Empty hook for subclasses that draw doors, lights and other car parts from the states.
     */
    protected void setCarParts(TelemDataStatesHolder stateHolder) {

    }

    /**
     * Empty hook for subclasses that set up the engine blocking button.
     */
    protected void setUpBtnEngineBlocking(CarDataHolder car) {

    }

    /**
     * Acts only on a change, so repeated alarm reports do not restart the blinking.
     * Animation.cancel notifies the listener's onAnimationEnd, which hides the lights while the
     * fragment is visible.
     */
    private void showAlarmNotification(boolean alarmActivated) {
        if (_alarmActivated != alarmActivated) {
            if (alarmActivated) {
                _alarmActivated = true;
                blinkLights(Animation.INFINITE);
            } else {
                _alarmActivated = false;
                _lightsAnimation.cancel();
                _carLights.clearAnimation();
            }
        }
    }

    /**
     * Runs after a successful BLINK_LIGHTS command; a repeat count of 2 plays the animation three
     * times in all, with the lights sound.
     */
    private void setLights() {
        blinkLights(2);
        playSound(R.raw.blinking_lights);
    }

    /**
     * The lights view is made visible and the animation reset, so a running blink restarts from
     * the beginning with the new repeat count.
     */
    private void blinkLights(int animationCount) {
        setPartOpen(_carLights, true);
        _lightsAnimation.setRepeatCount(animationCount);
        _lightsAnimation.reset();
        _carLights.startAnimation(_lightsAnimation);
    }

    /**
     * Releases the previous player before creating a new one, so sounds never overlap and only one
     * player is held.
     */
    private void playSound(int sound) {
        if (_mediaPlayer != null) {
            _mediaPlayer.release();
        }
        _mediaPlayer = MediaPlayer.create(getContext(), sound);
        _mediaPlayer.start();
    }

    /**
     * A car with id 0 or less is only stored and gets a popup menu. A real car also gets its
     * preferences controller, enabled buttons, event banner and a car data request.
     */
    private void setVisibleCar(CarDataHolder car) {
        _visibleCar = car;
        if (car.getId() > 0) {
            _carPreferences = new CarPreferencesController(getContext(), car.getId());
            setUiElements(car);
            setEventCounter(car.getId(), car.getEventCount());
            getCarData(car);
        }
        setUpPopupMenu(car);
    }

    /**
     * The visible car only changes when the id differs. The UI is reset whenever the visible car
     * changes, so nothing of the previous car stays, and the car is shown again in every case.
     */
    private void setActiveCar(CarDataHolder car) {
        if (_visibleCar == null || car.getId() != _visibleCar.getId()) {
            resetUIElements();
            setVisibleCar(car);
        }
        showActiveCar(_visibleCar);
    }

    /**
     * When an animation ends, the lights view is hidden only while the fragment is visible.
     */
    private Animation.AnimationListener _lightsAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (isVisible()) {
                stopAnimation();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Returns no content event.
     */
    @Override
    public Bundle getContentEvent() {
        return null;
    }

    /**
     * Each branch logs the click by button name before acting. The block, unlock and virtual alarm
     * dialogs receive the visible car's current state so they can offer the opposite action.
     */
    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnMessage) {
                Answers.logClickAction(requireContext(), "btnMessage");
                _fragmentController.changeFragment(getControllerActivity(), _fragmentController.getFragment(
                        getControllerActivity(),
                        EnumConstants.FRAGMENT.EVENT_HISTORY,
                        true,
                        false), EnumConstants.FRAGMENT.EVENT_HISTORY, true, true);

            } else if (id == R.id.btnMoreInfo) {
                Answers.logClickAction(requireContext(), "btnMoreInfo");
                // The old popup is dismissed and a fresh one built, so the content shows the
                // current _visibleCar.
                dismissPopup(_popupMoreInfo);
                setUpPopupMoreInfo(_visibleCar);
                _popupMoreInfo.showOnAnchor(_layoutMessage, PopupWindow.VERTICAL_BELOW, PopupWindow.HORIZONTAL_CENTER, getResources().getDimensionPixelOffset(R.dimen.center_popup_start), 0, false);
                // The details request is posted, so it runs only after the popup has been shown;
                // when the answer arrives, it redraws the popup content with the progress bar
                // hidden.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        getDataServer().getCarDetails(_visibleCar);
                    }
                });

            } else if (id == R.id.btnMore) {
                Answers.logClickAction(requireContext(), "btnMore");
                dismissPopup(_popupMenu);
                setUpPopupMenu(_visibleCar);
                _popupMenu.showOnAnchor(_layoutMore, PopupWindow.VERTICAL_BELOW, PopupWindow.HORIZONTAL_ALIGN_RIGHT, -getResources().getDimensionPixelOffset(R.dimen.right_side_popup_end) + 1, 0, false);

            } else if (id == R.id.btnLocation) {
                Answers.logClickAction(requireContext(), "btnLocation");
                _fragmentController.changeFragment(getControllerActivity(), _fragmentController.getFragment(
                        getControllerActivity(),
                        EnumConstants.FRAGMENT.CAR_ON_MAP,
                        true,
                        false), EnumConstants.FRAGMENT.CAR_ON_MAP, true, true);

            } else if (id == R.id.btnEngineBlocking) {
                Answers.logClickAction(requireContext(), "btnEngine");
                showBlockEngineDialog(_visibleCar.getId(), _visibleCar.isEngineBlocked());

            } else if (id == R.id.btnUnlock) {
                Answers.logClickAction(requireContext(), "btnUnlock");
                showUnlockDialog(_visibleCar.getId(), _visibleCar.isLocked());

            } else if (id == R.id.btnVirtualAlarm) {
                Answers.logClickAction(requireContext(), "btnVirtualAlarm");
                showVirtualAlarmDialog(_visibleCar.getId(), _visibleCar.isVirtualAlarmActive());
            }
        }
    }

    /**
     * Opens the settings or edit screen for the chosen button and dismisses the menu after any
     * click, even one with another id.
     */
    protected class PopupWindowBtnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnSettings) {
                _fragmentController.changeFragment(getControllerActivity(), _fragmentController.getFragment(
                        getControllerActivity(),
                        EnumConstants.FRAGMENT.CAR_SETTINGS,
                        true,
                        false), EnumConstants.FRAGMENT.CAR_SETTINGS, true, true);
            } else if (id == R.id.btnEdit) {
                _fragmentController.changeFragment(getControllerActivity(), _fragmentController.getFragment(
                        getControllerActivity(),
                        EnumConstants.FRAGMENT.EDIT_CAR_DATA,
                        true,
                        false), EnumConstants.FRAGMENT.EDIT_CAR_DATA, true, true);
            }
            dismissPopup(_popupMenu);
        }
    }

    /**
     * With a connected client every car is refreshed and the spinner stops after 3000 ms; the
     * earlier stop task is removed first, so each pull restarts the 3 second timer. Otherwise the
     * spinner stops at once and a connection error toast is shown.
     */
    private class ListViewRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            if (getTcpClient() != null && getTcpClient().isConnected()) {
                getCarDataController().refreshCarsData(requireContext());
                _handler.removeCallbacks(_stopRefreshTask);
                _handler.postDelayed(_stopRefreshTask, 3000);
            } else {
                getSwipeRefreshLayout().setRefreshing(false);
                Toast.makeText(requireContext(), R.string.error_connecting_to_server, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private Runnable _stopRefreshTask = new Runnable() {
        @Override
        public void run() {
            getSwipeRefreshLayout().setRefreshing(false);
        }
    };

    /**
     * Empty hook for subclasses that confirm engine blocking.
     */
    protected void showBlockEngineDialog(int carId, boolean blocked) {

    }

    /**
     * Empty hook for subclasses that confirm unlocking.
     */
    protected void showUnlockDialog(int carId, boolean locked) {

    }

    /**
     * The positive button is labeled "no" and the negative one carries the action text, so
     * ConfirmDialogClick acts on BUTTON_NEGATIVE. Example: with the virtual alarm active, the
     * dialog shows the disable message, and pressing "disable" sends the command with false.
     */
    protected void showConfirmDialog(int messageId, int btnYesId, int carId, boolean active, EnumConstants.CMD_ID cmdId) {
        DialogParamsHolder dph = new DialogParamsHolder();
        dph.setMode(EnumConstants.DIALOG_MODE.SIMPLE_CONFIRM);
        dph.setTitle(getString(R.string.confirm));
        dph.setMessage(getString(messageId));
        dph.setPositiveResId(R.string.no);
        dph.setNegativeResId(btnYesId);
        dph.setOnClickListener(new ConfirmDialogClick(carId, active, cmdId));

        DialogFragmentController.make(dph, getChildFragmentManager()).show();
    }

    /**
     * The on or off sound matches the requested state and plays before the command is sent; the
     * data server's return value is passed back to the caller.
     */
    private boolean sendExtra(int carId, boolean activated, EnumConstants.CMD_ID cmdId) {
        if (activated) {
            playSound(R.raw.turn_on_sound);
        } else {
            playSound(R.raw.turned_off_sound);
        }

        return getDataServer().setExtra(carId, cmdId, activated);
    }

    private void showVirtualAlarmDialog(int carId, boolean active) {
        showConfirmDialog(active ? R.string.msg_virtual_alarm_disable : R.string.msg_virtual_alarm_enable,
                active ? R.string.disable : R.string.enable, carId, active, EnumConstants.CMD_ID.ACTIVE_VIRTUAL_ALARM);
    }

    /**
     * Acts only when the error code is 0, and only the BLINK_LIGHTS command has an effect here;
     * other command ids are ignored.
     */
    private SocketClientInterfaces.OnSocketClientAnswered<?> _onSetExtraAnswered = new SocketClientInterfaces.OnSocketClientAnswered<SetExtraAnswer.SetExtraResult>() {
        @Override
        public void showResults(SocketClientInterfaces.Answer<SetExtraAnswer.SetExtraResult> answer) {
            if (answer.getErrorCode() == 0) {
                showResults(answer.getResult().getCmdId());
            }
        }

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<SetExtraAnswer.SetExtraResult> answer) {

        }

        private void showResults(EnumConstants.CMD_ID cmdId) {
            switch (cmdId) {
                case BLINK_LIGHTS:
                    setLights();
                    break;
            }
        }
    };

    /**
     * A new car list re-applies the active car, which resets the UI if its id changed, and
     * requests details again while the more-info popup is open.
     */
    private SocketClientInterfaces.OnSocketClientAnswered<?> _onCarListAnswered = new SocketClientInterfaces.OnSocketClientAnswered() {
        @Override
        public void showResults(SocketClientInterfaces.Answer answer) {
            if (answer != null && isActive()) {
                setActiveCar(getActiveCar());
                // refresh car details shown in the open popup
                if (_popupMoreInfo != null) {
                    getDataServer().getCarDetails(_visibleCar);
                }
            }
        }

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer answer) {

        }
    };

    /**
     * Holds the car id, the state shown when the dialog opened and the command id, so the click
     * sends the opposite of that state.
     */
    private class ConfirmDialogClick implements DialogInterface.OnClickListener {
        private int _carId;
        private boolean _isActive;
        private EnumConstants.CMD_ID _cmdId;

        public ConfirmDialogClick(int carId, boolean isActive, EnumConstants.CMD_ID cmdId) {
            this._carId = carId;
            this._isActive = isActive;
            this._cmdId = cmdId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                sendExtra(_carId, !_isActive, _cmdId);
            }
        }
    }

    /**
     * The answer is used only to match the car id; the UI is redrawn from _visibleCar's own
     * real-time data, not from the answer's result.
     */
    private SocketClientInterfaces.OnSocketClientAnswered<?> _onRealTimeData = new SocketClientInterfaces.OnSocketClientAnswered<RealTimeDataHolder>() {
        @Override
        public void showResults(SocketClientInterfaces.Answer<RealTimeDataHolder> answer) {
            if (answer.getResult() != null) {

                if (answer.getResult().getCarId() == _visibleCar.getId()) {
                    updateUiElements(_visibleCar);
                }
            }
        }

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<RealTimeDataHolder> answer) {
        }
    };

    /**
     * Updates the banner only for a non-empty event list for the visible car while active and with
     * a positive event count, so this path never clears the banner.
     */
    private SocketClientInterfaces.OnSocketClientAnswered<?> _onEventsAnswer = new SocketClientInterfaces.OnSocketClientAnswered<EventsHolder>() {
        @Override
        public void showResults(SocketClientInterfaces.Answer<EventsHolder> answer) {
            EventsHolder result = answer.getResult();
            if (result != null && result.getList().size() > 0 && isActive() && result.getCarId() == _visibleCar.getId() && _visibleCar.getEventCount() > 0) {
                setEventCounter(_visibleCar.getId(), _visibleCar.getEventCount());
            }
        }

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<EventsHolder> answer) {
        }
    };

    /**
     * The details must come back as the very same holder instance as _visibleCar (identity, not
     * id), and the popup must still be open, before its content is redrawn without the progress
     * bar.
     */
    private SocketClientInterfaces.OnSocketClientAnswered<?> _onCarDetailsAnswered = new SocketClientInterfaces.OnSocketClientAnswered<CarDataHolder>() {
        @Override
        public void showResults(SocketClientInterfaces.Answer<CarDataHolder> answer) {
            if (answer != null) {
                CarDataHolder car = answer.getResult();
                if (car != null) {
                    // show results only for actual activeCar
                    if (car == _visibleCar && isActive() && _popupMoreInfo != null) {
                        setUpViewMoreInfo(_popupMoreInfo.getContentView(), _visibleCar, false);
                    }
                }
            }
        }

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<CarDataHolder> answer) {

        }
    };

    /**
     * Removes the same six listeners that setUpFragment registers, under the same request ids.
     */
    protected void removeInterfaces() {
        getDataServer().getInterfaces().removeOnAnswered(Constants.REAL_TIME_REQUEST_ID, _onRealTimeData);
        getDataServer().getInterfaces().removeOnAnswered(CarDataUpdateRequest.REQUEST_ID, _onRealTimeData);
        getDataServer().getInterfaces().removeOnAnswered(EventHistoryRequest.REQUEST_ID, _onEventsAnswer);
        getDataServer().getInterfaces().removeOnAnswered(CarListRequest.REQUEST_ID, _onCarListAnswered);
        getDataServer().getInterfaces().removeOnAnswered(SetExtraRequest.REQUEST_ID, _onSetExtraAnswered);
        getDataServer().getInterfaces().removeOnAnswered(CarDetailsRequest.REQUEST_ID, _onCarDetailsAnswered);
    }

    /**
     * Hides the lights view and removes any animation on it.
     */
    private void stopAnimation() {
        setPartOpen(_carLights, false);
        _carLights.clearAnimation();
    }

    /**
     * Applies the car chosen in the activity, then refreshes data for the car now visible.
     */
    private OnCarSelected _onCarSelected = new OnCarSelected() {
        @Override
        public void onCarSelected(CarDataHolder car) {
            setActiveCar(car);
            getCarDataController().refreshCarData(getContext(), _visibleCar, true, true);
        }
    };

    /**
     * Stores the car id of the request, so results can be checked against the car shown when they
     * arrive.
     */
    private class OnAddressAnswer implements SingleObserver<AddressHolder> {
        private int _carId;

        public OnAddressAnswer(int carId) {
            this._carId = carId;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onSuccess(AddressHolder addressHolder) {
            // The address result is dropped if the fragment is no longer visible when it arrives,
            // or if another car is shown by then.
            if (isVisible() && _carId == _visibleCar.getId()) {
                _textAddress.setText(addressHolder.getAddress());
            }
        }

        @Override
        public void onError(Throwable e) {
            // The same checks as for a found address apply; failures show the no-address label.
            if (isVisible() && _carId == _visibleCar.getId()) {
                _textAddress.setText(R.string.label_no_address);
            }
        }
    }

    /**
     * Nulling the field on dismiss makes a null _popupMenu mean that no menu is open.
     */
    private class OnPopupMenuDismiss implements android.widget.PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            _popupMenu = null;
        }
    }

    /**
     * Nulling the field lets the car list and car details answers treat a non-null _popupMoreInfo
     * as an open popup.
     */
    private class OnPopupMoreInfoDismiss implements android.widget.PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            _popupMoreInfo = null;
        }
    }
}
