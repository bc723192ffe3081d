/*
 * First registration screen: the user types or scans an IMEI, and it is validated and sent as a
 * check request over the register activity's TCP connection. Scanning goes through the ZXing
 * IntentIntegrator under a request code, and onActivityResult fills the field from the scan and
 * checks it at once. The keyboard's Done action and the submit button lead to the same check. On a
 * zero error code, the answer's tvs ids are stored on the activity and the car data screen
 * replaces this one; a non-zero code changes nothing here.
 */
package com.pelritec.core.android.fragment.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.pelritec.core.R;
import com.pelritec.core.android.activity.RegisterActivity;
import com.pelritec.core.android.holder.TvsIdHolder;
import com.pelritec.core.constants.Constants;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.network.protocol.requests.CheckImeiRequest;
import com.prilevel.androidtools.helper.KeyboardHelper;
import com.prilevel.androidtools.interfaces.FRAGMENT;
import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.prilevel.androidtools.ui.ValidEditText;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class ImeiFragment extends MainRegistrationFragment {
    /**
     * Drawn once, when the class loads. onActivityResult compares incoming codes against it to
     * pick out the scan result.
     */
    private static final int REQUEST_CODE = Constants.ID_GENERATOR.getId();
    private ValidEditText _editImei;

    private SocketClientInterfaces.OnSocketClientAnswered _onCheckImeiAnswered = new SocketClientInterfaces.OnSocketClientAnswered<TvsIdHolder>() {
        @Override
        public void showResults(SocketClientInterfaces.Answer<TvsIdHolder> answer) {
            // Progress stops before the isActive test, so it also ends when the answer arrives
            // after the fragment has left the screen.
            getRegisterActivity().stopProgress();

            if (isActive()) {
                if (answer.getErrorCode() == 0) {
                    RegisterActivity registerActivity = getRegisterActivity();
                    // The car and user steps do not send these ids. Only the final register
                    // request reads them back from the activity.
                    registerActivity.setTvsIds(answer.getResult());

                    _fragmentController.changeFragment(registerActivity,
                            _fragmentController.getFragment(registerActivity, EnumConstants.FRAGMENT.REGISTRATION_CAR_DATA, false, false),
                            EnumConstants.FRAGMENT.REGISTRATION_CAR_DATA,
                            true, true
                    );
                }
            }
        }

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<TvsIdHolder> answer) {

        }
    };

    @Override
    public FRAGMENT get() {
        return EnumConstants.FRAGMENT.REGISTRATION_IMEI;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _main = inflater.inflate(R.layout.fragment_registration_imei, container, false);
        getControllerActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        _editImei = _main.findViewById(R.id.editImei);

        _editImei.setOnEditorActionListener(_onEditorActionListener);

        BtnClick click = new BtnClick();
        _main.findViewById(R.id.btnScan).setOnClickListener(click);
        _main.findViewById(R.id.btnSubmit).setOnClickListener(click);
        _main.findViewById(R.id.btnLogin).setOnClickListener(click);

        return _main;
    }

    private TextView.OnEditorActionListener _onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // The keyboard is hidden for every editor action on the IMEI field. The check runs
            // only for a non-empty field with the Done action, and returning true consumes the
            // action either way.
            if (v.getId() == R.id.editImei) {
                KeyboardHelper.hideKeyboard(requireActivity());

                if (v.length() > 0 && actionId == EditorInfo.IME_ACTION_DONE) {
                    checkImei();
                }
            }

            return true;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are left to the superclass call above.
        if (requestCode == REQUEST_CODE){
            IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);

            _editImei.setText(result.getContents());
            // The cursor goes to the end of the scanned text. An empty scan leaves length 0, so no
            // check is sent and the user can type instead.
            _editImei.setSelection(_editImei.length());

            if (_editImei.length() > 0){
                checkImei();
            }
        }
    }

    /**
     * validate() sets the error state that isError() reads. An invalid field only shows a toast. A
     * valid one starts progress and hands startTCP socket actions that, once connected, register
     * the answer listener and send the request.
     */
    private void checkImei(){
        RegisterActivity registerActivity = getRegisterActivity();

        _editImei.validate();
        if (_editImei.isError()){
            Toast.makeText(requireContext(), R.string.error_empty_imei, Toast.LENGTH_SHORT).show();
        }else {
            String imei = _editImei.getString();

            registerActivity.startProgress();
            // The IMEI is stored before the request so the register step can reuse it. The
            // request id keys the answer listener.
            registerActivity.setImei(imei);
            registerActivity.startTCP(new CustomSocketClientActions(CheckImeiRequest.REQUEST_ID, new CheckImeiRequest(imei), _onCheckImeiAnswered));
        }
    }


    private class BtnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.btnScan) {
                // Clears any error mark left by an earlier failed check before the scanner opens.
                _editImei.setError(false);

                IntentIntegrator integrator = new IntentIntegrator(getControllerActivity());
                // This is the code that onActivityResult matches when the scan returns.
                integrator.setRequestCode(REQUEST_CODE);

                integrator.initiateScan();
            }
            if (id == R.id.btnSubmit) {
                checkImei();
            }
            if (id == R.id.btnLogin) {
                // Login finishes the hosting activity, which leaves registration without sending
                // anything.
                requireActivity().finish();
            }
        }
    }
}
