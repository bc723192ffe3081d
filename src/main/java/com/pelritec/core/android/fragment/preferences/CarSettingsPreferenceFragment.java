/*
 * Shows per-car settings, stored in a preferences file named from the active car's id. Clicking
 * the virtual-alarm checkbox updates the car from the stored value and sends a set-extra request
 * through the data server. It also registers a listener made by the subclass, which removes itself
 * when the answer arrives. The answer sets the car and the checkbox, and reverses the value if the
 * server returned an error. Subclasses supply both the answer listener and the click listener,
 * usually by extending the two inner classes.
 */
package com.pelritec.core.android.fragment.preferences;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.pelritec.core.R;
import com.pelritec.core.android.DataServer;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.controller.preferences.CarPreferencesController;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.network.protocol.answers.SetExtraAnswer;
import com.pelritec.core.network.protocol.requests.SetExtraRequest;
import com.prilevel.androidtools.network.SocketClientInterfaces;

public abstract class CarSettingsPreferenceFragment extends PreferenceFragmentCompat {

    private DataServer _dataServer;
    protected CarPreferencesController _preferences;
    protected CarDataHolder _car;

    private CheckBoxPreference _enableVirtualAlarm;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // With no controller, no preferences are loaded and every field stays null.
        if (CarDataController.getInstance() != null) {
            _dataServer = CarDataController.getInstance().getDataServer();
            _car = CarDataController.getInstance().getActiveCar();
            _preferences = new CarPreferencesController(requireContext(), _car.getId());
            // Each car gets its own preferences file, so the checkbox value is kept per car.
            getPreferenceManager().setSharedPreferencesName(_preferences.getPreferencesCarId());
            getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
            addPreferencesFromResource(R.xml.car_preferences);
            _enableVirtualAlarm = findPreference("enableVirtualAlarmPref");
            _enableVirtualAlarm.setOnPreferenceClickListener(getOnPreferencesClick());
        }
    }

    protected abstract OnSetExtraAnswered getOnSetExtraAnswered(CarDataHolder car);

    public abstract class OnSetExtraAnswered implements SocketClientInterfaces.OnSocketClientAnswered<SetExtraAnswer.SetExtraResult> {

        /**
         * This is the car the request was sent for, kept so the answer updates that car even if
         * the active car changes.
         */
        private CarDataHolder _car;

        public OnSetExtraAnswered(CarDataHolder car) {
            this._car = car;
        }

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<SetExtraAnswer.SetExtraResult> answer) {
            // The listener removes itself on its first answer, and sendExtra registers a new one
            // for every request.
            _dataServer.getInterfaces().removeOnAnswered(SetExtraRequest.REQUEST_ID, this);
        }

        @Override
        public void showResults(SocketClientInterfaces.Answer<SetExtraAnswer.SetExtraResult> answer) {
            showResults(answer.getResult().getCmdId(), answer.getResult().isOn(), answer.getErrorCode());
        }

        /**
         * Only ENABLE_VIRTUAL_ALARM is handled here. Other command ids are ignored unless a
         * subclass overrides this method.
         */
        protected void showResults(EnumConstants.CMD_ID cmdId, boolean isOn, int errorCode) {
            if (cmdId == EnumConstants.CMD_ID.ENABLE_VIRTUAL_ALARM) {
                setEnableVirtualAlarm(isOn, errorCode);
            }
        }

        private void setEnableVirtualAlarm(boolean isOn, int errorCode) {
            // isOn is the state that was asked for. A refused request takes the car and the
            // checkbox back to the state before the click, so the two agree.
            if (errorCode != 0) {
                isOn = !isOn;
            }
            _car.setEnableVirtualAlarm(isOn);
            _enableVirtualAlarm.setChecked(isOn);
        }
    }

    protected void sendExtra(EnumConstants.CMD_ID cmdId, boolean isOn) {
        // The listener is registered before the request is sent, so the answer cannot come back
        // before anyone is listening.
        _dataServer.getInterfaces().addOnAnswered(SetExtraRequest.REQUEST_ID, getOnSetExtraAnswered(_car));
        _dataServer.setExtra(_car.getId(), cmdId, isOn);
    }

    protected abstract Preference.OnPreferenceClickListener getOnPreferencesClick();

    public abstract class OnPreferencesClick implements Preference.OnPreferenceClickListener {

        protected OnPreferencesClick() { }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if ("enableVirtualAlarmPref".equals(preference.getKey())) {
                // The car is updated straight away from the stored value. setEnableVirtualAlarm
                // reverses it if the server answers with an error.
                boolean isOn = _preferences.isEnableVirtualAlarm();
                _car.setEnableVirtualAlarm(isOn);
                sendExtra(EnumConstants.CMD_ID.ENABLE_VIRTUAL_ALARM, isOn);
                // Returning true marks the click as handled. Any other key returns false and is
                // left to default handling.
                return true;
            }
            return false;
        }
    }
}
