/*
 * Final registration screen: it validates name, surname, phone and email and builds user details
 * from them. It then sends a register request that also carries the tvs ids, IMEI and car details
 * the earlier screens stored on the register activity. Submit and the Done action on the email
 * field both call confirm. Progress starts before the request. On a zero error code, the answer
 * listener shows a confirmation dialog, and its button finishes the activity, ending registration.
 */
package com.pelritec.core.android.fragment.registration;

import android.content.Context;
import android.content.DialogInterface;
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
import com.pelritec.core.android.controller.DialogFragmentController;
import com.pelritec.core.android.holder.UserDetailsHolder;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.network.protocol.requests.RegisterRequest;
import com.prilevel.androidtools.helper.KeyboardHelper;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.interfaces.FRAGMENT;
import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.prilevel.androidtools.ui.InternationalPhoneValidator;
import com.prilevel.androidtools.ui.ValidEditText;
import com.prilevel.androidtools.validator.EmailValidator;

public class UserDataFragment extends MainRegistrationFragment {
    private ValidEditText _editName, _editSurname, _editPhone, _editEmail;

    private SocketClientInterfaces.OnSocketClientAnswered _onRegisterAnswered = new SocketClientInterfaces.OnSocketClientAnswered() {
        @Override
        public void showResults(SocketClientInterfaces.Answer answer) {
            // Stopped before the isActive test so the progress also ends if the fragment has left
            // the screen.
            getRegisterActivity().stopProgress();

            if (isActive()) {
                // A non-zero code shows nothing from this listener.
                if (answer.getErrorCode() == 0) {
                    DialogFragmentController.make(new DialogParamsHolder()
                            .setMode(EnumConstants.DIALOG_MODE.SIMPLE_WARNING)
                            .setTitle(getString(R.string.title_registration))
                            .setMessage(getString(R.string.msg_confirmed_registration))
                            .setPositiveResId(R.string.ok)
                            .setOnClickListener(new DialogConfirmClick()),
                            getChildFragmentManager())
                            .show();
                }

            }
        }

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer answer) {

        }
    };

    @Override
    public FRAGMENT get() {
        return EnumConstants.FRAGMENT.REGISTRATION_USER_DATA;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _main = inflater.inflate(R.layout.fragment_registration_user_data, container, false);

        getControllerActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _editName = _main.findViewById(R.id.editName);
        _editSurname = _main.findViewById(R.id.editSurname);
        _editPhone = _main.findViewById(R.id.editPhone);
        // Only phone and email get explicit validators. Name and surname rely on the field's own
        // validation.
        _editPhone.setValidator(new InternationalPhoneValidator());
        _editEmail = _main.findViewById(R.id.editEmail);
        _editEmail.setOnEditorActionListener(new OnDoneAction());
        _editEmail.setValidator(new EmailValidator());

        BtnClick click = new BtnClick();
        _main.findViewById(R.id.btnCancel).setOnClickListener(click);
        _main.findViewById(R.id.btnSubmit).setOnClickListener(click);

        return _main;
    }

    /**
     * All four fields are validated first, so each one's error state is current. Then the first
     * failing field, in the order name, surname, phone, email, picks the single toast. For
     * example, with a blank surname and a bad email, only the surname toast appears and false is
     * returned.
     */
    private boolean isValid(Context context){
        _editName.validate();
        _editSurname.validate();
        _editPhone.validate();
        _editEmail.validate();

        if (_editName.isError()){
            Toast.makeText(context, R.string.error_empty_name, Toast.LENGTH_LONG).show();
            return false;
        }
        if (_editSurname.isError()){
            Toast.makeText(context, R.string.error_empty_surname, Toast.LENGTH_LONG).show();
            return false;
        }
        if (_editPhone.isError()){
            Toast.makeText(context, R.string.error_phone_number, Toast.LENGTH_LONG).show();
            return false;
        }
        if (_editEmail.isError()){
            Toast.makeText(context, R.string.error_empty_email, Toast.LENGTH_LONG).show();
            return false;
        }

        //all valid
        return true;
    }

    /**
     * An invalid form stops at the toast from isValid. Otherwise the field values are copied into
     * a new holder and sent together with the data stored by the earlier steps.
     */
    private void confirm(){
        if (isValid(requireContext())) {
            UserDetailsHolder details = new UserDetailsHolder();
            details.setName(_editName.getString());
            details.setSurname(_editSurname.getString());
            details.setPhoneNumber(_editPhone.getString());
            details.setEmail(_editEmail.getString());

            final RegisterActivity activity = getRegisterActivity();

            // The answer listener stops this progress on success, and the socket actions stop it
            // on either result.
            activity.startProgress();
            // The request id keys the answer listener. Tvs ids and IMEI were stored by the IMEI
            // step, car details by the car step.
            activity.startTCP(new CustomSocketClientActions(RegisterRequest.REQUEST_ID,
                    new RegisterRequest(activity.getTvsIds(), activity.getImei(), activity.getCarDetails(), details),
                    _onRegisterAnswered));
        }
    }

    private class BtnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.btnCancel) {
                confirmCancel();
            }
            if (id == R.id.btnSubmit) {
                confirm();
            }
        }
    }

    private class OnDoneAction implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The keyboard is hidden for any editor action on the email field. confirm runs only
            // for non-empty text with the Done action, and returning true consumes the action.
            if (v.getId() == R.id.editEmail) {
                KeyboardHelper.hideKeyboard(requireActivity());

                if (v.length() > 0 && actionId == EditorInfo.IME_ACTION_DONE) {
                    confirm();
                }
            }

            return true;
        }
    }

    private class DialogConfirmClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Any button of the success dialog ends registration; the which value is not checked.
            getControllerActivity().finish();
        }
    }
}
