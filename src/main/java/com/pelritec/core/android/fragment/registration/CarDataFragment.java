/*
 * Second registration screen: it collects car details through a helper bound to the inflated
 * layout and stores them on the register activity. It then moves on to the user data screen, and
 * the final register request reads the stored details from there.
 */
package com.pelritec.core.android.fragment.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelritec.core.R;
import com.pelritec.core.android.activity.RegisterActivity;
import com.pelritec.core.android.helper.CarDetailsHelper;
import com.pelritec.core.android.holder.car.CarDetailsHolder;
import com.pelritec.core.constants.EnumConstants;
import com.prilevel.androidtools.interfaces.FRAGMENT;

public class CarDataFragment extends MainRegistrationFragment {
    private CarDetailsHelper _carDetailsHelper;

    @Override
    public FRAGMENT get() {
        return EnumConstants.FRAGMENT.REGISTRATION_CAR_DATA;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _main = inflater.inflate(R.layout.fragment_registration_car_data, container, false);

        // Up navigation is turned on here, while the IMEI screen turns it off.
        getControllerActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The listener passed to the helper reacts only to the btnCancel and btnSubmit ids.
        _carDetailsHelper = new CarDetailsHelper(_main, new BtnClick());

        return _main;
    }

    /**
     * A null holder leaves the user on this screen with nothing stored. The details are stored
     * before the switch so that the user data step can read them from the activity.
     */
    private void nextStep(RegisterActivity activity) {
        CarDetailsHolder holder = _carDetailsHelper.getCarDetails(activity);

        if (holder != null) {
            activity.setCarDetails(holder);

            _fragmentController.changeFragment(activity,
                    _fragmentController.getFragment(activity, EnumConstants.FRAGMENT.REGISTRATION_USER_DATA, false, false),
                    EnumConstants.FRAGMENT.REGISTRATION_USER_DATA,
                    true, true
                    );
        }
    }

    private class BtnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The checks are separate ifs, but a view id matches at most one of them.
            if (id == R.id.btnCancel) {
                confirmCancel();
            }
            if (id == R.id.btnSubmit) {
                nextStep(getRegisterActivity());
            }
        }
    }
}
