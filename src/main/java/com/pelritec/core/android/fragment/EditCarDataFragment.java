/*
 * Lets the user edit a car's additional details. The form is filled at once from the active car's
 * cached data, then a details request is sent and its reply refills the form. Submitting reads the
 * form through CarDetailsHelper and sends an update; a reply with error code 0 returns to the
 * previous fragment, and other codes show an error. Listeners for both replies are added in
 * setUpFragment and removed in onStop, and leaving with changed fields asks for confirmation
 * first.
 */
package com.pelritec.core.android.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.pelritec.core.R;
import com.pelritec.core.android.controller.DialogFragmentController;
import com.pelritec.core.android.helper.CarDetailsHelper;
import com.pelritec.core.android.helper.SelectCarHelper;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.android.holder.car.CarDetailsHolder;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.network.protocol.ErrorCodes;
import com.pelritec.core.network.protocol.requests.CarDetailsRequest;
import com.pelritec.core.network.protocol.requests.UpdateCarDetailsRequest;
import com.prilevel.androidtools.helper.KeyboardHelper;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.interfaces.FRAGMENT;
import com.prilevel.androidtools.network.SocketClientInterfaces;

public class EditCarDataFragment extends MainFragment {

	@Override public FRAGMENT get() { return EnumConstants.FRAGMENT.EDIT_CAR_DATA; }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_main = inflater.inflate(R.layout.fragment_edit_car_data, container, false);

		getControllerActivity().getMenuToggle().setDrawerIndicatorEnabled(false);
		setTitle(R.string.title_edit);

		_selectCarHelper = new SelectCarHelper(getControllerActivity());
		_carDetailsHelper = new CarDetailsHelper(_main, new BtnClick());

		((AppCompatButton) _main.findViewById(R.id.btnSubmit)).setText(R.string.save);

		return _main;
	}

	@Override
	public void onStart() {
		super.onStart();
		_selectCarHelper.hide();
		setUpFragment();
	}
	@Override
	public void onStop() {
		super.onStop();

		if (getTcpClient() != null || getPreferences().isDemo()) {
			getDataServer().getInterfaces().removeOnAnswered(CarDetailsRequest.REQUEST_ID, _onCarDetailsAnswered);
			getDataServer().getInterfaces().removeOnAnswered(UpdateCarDetailsRequest.REQUEST_ID, _onUpdateCarDetailsAnswered);
		}

		KeyboardHelper.hideKeyboard(getActivity());
		_selectCarHelper.show();
	}
	@Override
	public boolean onBackPressed() {
		// Back always goes through cancel and returns true, so the framework never pops this
		// fragment by itself.
		cancel();
		return true;
	}

	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		// Setup runs again here because at onStart getTcpClient may still be null, and outside
		// demo mode setup is then skipped.
		setUpFragment();
	}

	private void setUpFragment() {
		if (getTcpClient() != null || getPreferences().isDemo()) {
			// Set up fragment.
			_visibleCar = getActiveCar();
			// Shows the cached details at once; the reply to getCarDetails below overwrites them.
			_carDetailsHelper.setCarDetails(_visibleCar.getCarAdditionalData());

			// Data setup.
			getControllerActivity().startProgress();
			// Both listeners are registered before the request is sent, so its reply finds them in
			// place.
			getDataServer().getInterfaces().addOnAnswered(CarDetailsRequest.REQUEST_ID, _onCarDetailsAnswered);
			getDataServer().getInterfaces().addOnAnswered(UpdateCarDetailsRequest.REQUEST_ID, _onUpdateCarDetailsAnswered);
			getDataServer().getCarDetails(_visibleCar);
		}
	}

	private class BtnClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int id = view.getId();

			if (id == R.id.btnCancel) cancel();

			if (id == R.id.btnSubmit) submit();
		}
	}

	private void submit() {
		// When the helper returns null, nothing is sent and progress is never started.
		CarDetailsHolder carDetails = _carDetailsHelper.getCarDetails(requireContext());

		if (carDetails != null) {
			getControllerActivity().startProgress();

			// A false return means the request was not sent, so progress stops here; otherwise it
			// stops in _onUpdateCarDetailsAnswered.
			if (!getDataServer().updateCarDetails(_visibleCar, carDetails)) {
				getControllerActivity().stopProgress();
				Toast.makeText(requireContext(), R.string.error_connecting_to_server, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void cancel() {
		if (_carDetailsHelper.isModified(_visibleCar.getCarAdditionalData())) {
			// The buttons are swapped: positive is labelled no and negative yes, so
			// ConfirmBtnClick leaves only on BUTTON_NEGATIVE and an unchanged form leaves without
			// a dialog.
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
	 * Progress always stops, but the form is refilled only when the result is the very same object
	 * as _visibleCar (reference equality) and the fragment is still active, so a reply holding
	 * another car object, or arriving after the screen closed, changes nothing.
	 */
	private SocketClientInterfaces.OnSocketClientAnswered _onCarDetailsAnswered
							= new SocketClientInterfaces.OnSocketClientAnswered<CarDataHolder>() {
		@Override
		public void showResults(SocketClientInterfaces.Answer<CarDataHolder> answer) {
			getControllerActivity().stopProgress();

			// My request?
			if (answer != null && answer.getResult() != null && answer.getResult() == _visibleCar && isActive() ) {
				_carDetailsHelper.setCarDetails(answer.getResult().getCarAdditionalData());
			}
		}
		@Override
		public void showResultsInBackground(SocketClientInterfaces.Answer<CarDataHolder> answer) {}
	};

	/**
	 * Error code 0 leaves the screen; any other code is shown via ErrorCodes and the form stays
	 * open for another try.
	 */
	private SocketClientInterfaces.OnSocketClientAnswered _onUpdateCarDetailsAnswered = new SocketClientInterfaces.OnSocketClientAnswered() {
		@Override
		public void showResults(SocketClientInterfaces.Answer answer) {
			getControllerActivity().stopProgress();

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

	private CarDataHolder _visibleCar;

	private SelectCarHelper _selectCarHelper;
	private CarDetailsHelper _carDetailsHelper;

}
