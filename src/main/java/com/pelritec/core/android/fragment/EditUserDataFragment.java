/*
 * Lets the user change name, surname, phone number and, optionally, the password. onStart fills
 * the fields from the details stored in preferences and keeps that state as the baseline for
 * isModified; the update listener is registered when a client exists or in demo mode and removed
 * in onStop. Submitting validates the fields in a fixed order, then sends the username from
 * preferences with the new details and both passwords. Error code 0 in the reply returns to the
 * previous fragment, and any other code shows an error.
 */
package com.pelritec.core.android.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelritec.core.R;
import com.pelritec.core.android.controller.DialogFragmentController;
import com.pelritec.core.android.helper.SelectCarHelper;
import com.pelritec.core.android.holder.UserDetailsHolder;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.network.protocol.ErrorCodes;
import com.pelritec.core.network.protocol.requests.UpdateUserDetailsRequest;
import com.prilevel.androidtools.helper.KeyboardHelper;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.interfaces.FRAGMENT;
import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.prilevel.androidtools.ui.InternationalPhoneValidator;
import com.prilevel.androidtools.ui.ValidEditText;
import com.prilevel.androidtools.validator.TextLengthValidator;

public class EditUserDataFragment extends MainFragment {

	@Override public FRAGMENT get() { return EnumConstants.FRAGMENT.EDIT_USER_DATA; }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_main = inflater.inflate(R.layout.fragment_edit_user_data, container, false);

		getControllerActivity().getMenuToggle().setDrawerIndicatorEnabled(false);
		setTitle(R.string.title_edit);

		_selectCarHelper = new SelectCarHelper(getControllerActivity());

		_editName        = _main.findViewById(R.id.editName);
		_editSurname     = _main.findViewById(R.id.editSurname);
		_editPhone       = _main.findViewById(R.id.editPhone);
		_editPassword    = _main.findViewById(R.id.editPassword);
		_editPasswordNew = _main.findViewById(R.id.editPasswordNew);
		_editPasswordRepeat = _main.findViewById(R.id.editPasswordRepeat);
		// The phone uses the international validator; the three password fields use a length
		// check.
		_editPhone.setValidator(new InternationalPhoneValidator());
		_editPassword.setValidator(new TextLengthValidator());
		_editPasswordNew.setValidator(new TextLengthValidator());
		_editPasswordRepeat.setValidator(new TextLengthValidator());

		BtnClick btnClick = new BtnClick();
		_main.findViewById(R.id.btnCancel).setOnClickListener( btnClick );
		_main.findViewById(R.id.btnSubmit).setOnClickListener( btnClick );

		return _main;
	}

	@Override
	public void onStart() {
		super.onStart();
		_selectCarHelper.hide();

		// The fields are filled even without a connection, while the listener is only registered
		// once a client exists or in demo mode.
		setUpFragment( getPreferences().getUserDetails() );
		setUpFragment();
	}
	@Override
	public void onStop() {
		super.onStop();

		// Same condition as setUpFragment(), so the listener is removed only when it
		// could have been added.
		if (getTcpClient() != null || getPreferences().isDemo()) {
			getDataServer().getInterfaces().removeOnAnswered(UpdateUserDetailsRequest.REQUEST_ID, _onUpdateUserDetailsAnswered);
		}

		KeyboardHelper.hideKeyboard( requireActivity() );
		_selectCarHelper.show();
	}
	@Override
	public boolean onBackPressed() {
		cancel();
		return true;
	}

	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		// Only re-registers the listener; the fields were already filled in onStart.
		setUpFragment();
	}

	private class BtnClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int id = view.getId();

			// _userDetails is null until onStart runs setUpFragment(UserDetailsHolder); while it
			// is null, either button just goes back without validating or asking.
			if (_userDetails != null) {
				if (id == R.id.btnCancel) cancel();

				if (id == R.id.btnSubmit) confirm();
			}
			else {
				_fragmentController.backFragment( getControllerActivity(), false );
			}
		}
	}

	private void setUpFragment() {
		// Listen for the reply to the user details update.
		if (getTcpClient() != null || getPreferences().isDemo()) {
			getDataServer().getInterfaces().addOnAnswered(UpdateUserDetailsRequest.REQUEST_ID, _onUpdateUserDetailsAnswered);
		}
	}
	/**
	 * Puts the cursor at the end of each filled field and remembers the details as the fields
	 * show them as the baseline for isModified, so details stored without a name (as in demo mode)
	 * read as empty fields.
	 */
	private void setUpFragment(UserDetailsHolder userDetails) {
		_editName.setText(userDetails.getName());
		_editName.setSelection(_editName.length());

		_editSurname.setText(userDetails.getSurname());
		_editSurname.setSelection(_editSurname.length());

		_editPhone.setText(userDetails.getPhoneNumber());
		_editPhone.setSelection(_editPhone.length());

		_userDetails = getUserDetails();
	}

	private boolean isValid(Context context) {
		// All four fields are validated first so each shows its own error state, then the first
		// failing one, in the order name, surname, phone, new password, gets focus and the only
		// toast.
		_editName.validate();
		_editSurname.validate();
		_editPhone.validate();
		_editPasswordNew.validate();

		// Check if the edits are valid before saving.
		if (_editName.isError()) {
			_editName.requestFocus();
			Toast.makeText(context, R.string.error_empty_name, Toast.LENGTH_LONG).show();
			return false;
		}
		else if (_editSurname.isError()) {
			_editSurname.requestFocus();
			Toast.makeText(context, R.string.error_empty_surname, Toast.LENGTH_LONG).show();
			return false;
		}
		else if (_editPhone.isError()) {
			_editPhone.requestFocus();
			Toast.makeText(context, R.string.error_phone_number, Toast.LENGTH_LONG).show();
			return false;
		}
		else if (_editPasswordNew.isError()) {
			_editPasswordNew.requestFocus();
			Toast.makeText(context, R.string.msg_new_password_too_short, Toast.LENGTH_LONG).show();
			return false;
		}

		// validate the passwords
		return validatePassword(context);
	}
	/**
	 * A password change is optional: with old, new and repeat all empty the chain falls through to
	 * true. For example, old empty with new "abc" asks for the old one; old "x" with new empty
	 * asks for the new one; new "abc" with repeat empty asks for the repeat.
	 */
	private boolean validatePassword(Context context) {
		String password        = _editPassword.getString();
		String passwordNew     = _editPasswordNew.getString();
		String passwordRepeat  = _editPasswordRepeat.getString();

		// Check if the old password has been entered.
		if (TextUtils.isEmpty(password) && !TextUtils.isEmpty(passwordNew)) {
			_editPassword.requestFocus();
			Toast.makeText(context, R.string.msg_enter_old_password, Toast.LENGTH_LONG).show();
			return false;
		}
		// Check if the new password has been entered.
		else if (TextUtils.isEmpty(passwordNew) && !TextUtils.isEmpty(password)) {
			_editPasswordNew.requestFocus();
			Toast.makeText(context, R.string.msg_enter_new_password, Toast.LENGTH_LONG).show();
			return false;
		}
		// Check repeat password has been entered.
		else if (TextUtils.isEmpty(passwordRepeat) && !TextUtils.isEmpty(passwordNew)) {
			_editPasswordRepeat.requestFocus();
			Toast.makeText(context, R.string.hint_repeat_new_password, Toast.LENGTH_LONG).show();
			return false;
		}
		// If all information has been provided, then verify the new password is typed correctly.
		else if (!TextUtils.isEmpty(password) || !TextUtils.isEmpty(passwordNew)) {

			// Old, new and repeat are all filled here, since each case with only some of them
			// filled returned above; a mismatch such as "abc" against "abd" clears both new fields
			// so they are typed again.
			if (!passwordNew.equals(passwordRepeat)) {
				_editPasswordNew.requestFocus();
				_editPasswordNew.setText("");
				_editPasswordRepeat.setText("");
				Toast.makeText(context, R.string.msg_new_password_incorrectly_repeated, Toast.LENGTH_LONG).show();
				return false;
			}

			// A new password equal to the old one, such as "x" and "x", is rejected and both new
			// fields are cleared.
			if (password.equals(passwordNew)) {
				_editPasswordNew.requestFocus();
				_editPasswordNew.setText("");
				_editPasswordRepeat.setText("");
				Toast.makeText(context, R.string.msg_passwords_identical, Toast.LENGTH_LONG).show();
				return false;
			}
		}

		return true;
	}

	private void confirm() {
		if (isValid(requireContext())) {
			getControllerActivity().startProgress();
			// Both password strings are empty when the user left the password fields blank, which
			// validatePassword accepts.
			getDataServer().updateUserDetails(getPreferences().getUsername(), getUserDetails(),
					_editPassword.getString(), _editPasswordNew.getString());
		}
	}
	private void cancel() {
		// Unchanged fields leave at once; otherwise the dialog's negative button, labelled yes,
		// leaves and its positive button, labelled no, keeps the form open.
		if (isModified()) {
			DialogParamsHolder params = new DialogParamsHolder().setMode(EnumConstants.DIALOG_MODE.SIMPLE_CONFIRM)
					.setTitle(getString(R.string.warning)).setMessage(getString(R.string.msg_cancel_editing))
					.setPositiveResId(R.string.no).setNegativeResId(R.string.yes)
					.setOnClickListener(new ConfirmBtnClick());
			DialogFragmentController.make(params, getChildFragmentManager()).show();
		}
		else _fragmentController.backFragment(getControllerActivity(), false);
	}
	private class ConfirmBtnClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_NEGATIVE) _fragmentController.backFragment(getControllerActivity(), false);
		}
	}

	/**
	 * Builds a holder from the current field text, used as the details sent in confirm, as the
	 * baseline after loading and as the current side of isModified.
	 */
	private UserDetailsHolder getUserDetails() {
		UserDetailsHolder holder = new UserDetailsHolder();

		holder.setName(_editName.getString());
		holder.setSurname(_editSurname.getString());
		holder.setPhoneNumber(_editPhone.getString());

		return holder;
	}
	private boolean isModified() {
		UserDetailsHolder userDetails = getUserDetails();

		// A differing name, surname or phone, or any text in the old or new password field, counts
		// as a change; text only in the repeat field does not.
		return  !_userDetails.getName().equals(userDetails.getName()) ||
				!_userDetails.getSurname().equals(userDetails.getSurname()) ||
				!_userDetails.getPhoneNumber().equals(userDetails.getPhoneNumber()) ||
				!TextUtils.isEmpty(_editPassword.getText()) ||
				!TextUtils.isEmpty(_editPasswordNew.getText());
	}

	private SocketClientInterfaces.OnSocketClientAnswered _onUpdateUserDetailsAnswered = new SocketClientInterfaces.OnSocketClientAnswered() {
		@Override
		public void showResults(SocketClientInterfaces.Answer answer) {
			getControllerActivity().stopProgress();
			// The activity's user details are refreshed on every reply, on success or error,
			// before deciding whether to leave.
			getControllerActivity().refreshUserDetails();

			if (answer.getErrorCode() == 0) {
				_fragmentController.backFragment(getControllerActivity(), false);
			}
			else {
				ErrorCodes.showErrorMessage(requireContext(), answer.getErrorCode());
			}
		}
		@Override
		public void showResultsInBackground(SocketClientInterfaces.Answer answer) {}
	};

	// *** Fields. ******************

	private SelectCarHelper _selectCarHelper;

	/**
	 * Baseline taken from the fields right after they were filled; null until onStart runs
	 * setUpFragment(UserDetailsHolder).
	 */
	private UserDetailsHolder _userDetails;
	private ValidEditText
			_editName, _editSurname, _editPhone, _editPassword, _editPasswordNew, _editPasswordRepeat;

}
