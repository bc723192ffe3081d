/*
 * Base activity that ties each screen to the shared car data controller and its data server, fills
 * the side menu and user header, and shows a short-lived service status banner. onCreate fetches
 * the controller singleton, or reloads through the splash screen when it is absent. onStart and
 * onStop add and remove a socket-stop listener that ends the progress indicator. Banner changes go
 * through showAppStatus, which a Handler task can re-run after a delay read from resources. _lock
 * serializes menu and banner updates, and car-selection listeners are kept in a list without
 * duplicates.
 */
package com.pelritec.core.android.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelritec.core.R;
import com.pelritec.core.android.DataServer;
import com.pelritec.core.android.adapter.carlist.CarListAdapter;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.controller.DialogFragmentController;
import com.pelritec.core.android.controller.preferences.PreferencesController;
import com.pelritec.core.android.holder.UserDetailsHolder;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.android.interfaces.OnCarSelected;
import com.pelritec.core.android.service.FirebaseDatabaseService;
import com.pelritec.core.constants.Constants;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.network.protocol.ErrorCodes;
import com.pelritec.core.tools.Functions;
import com.prilevel.androidtools.controller.AnimationController;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.holder.MenuItemHolder;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import java.util.ArrayList;
import java.util.List;

public abstract class ControllerActivity extends com.prilevel.androidtools.activity.ControllerActivity {
	public static final int APP_PERMISSIONS = 1121;

	private CarDataController _carDataController;
	/**
	 * Held while the menu list is rebuilt and while the status banner changes, so these two
	 * updates never interleave.
	 */
	private final Object _lock = new Object[0];
	/**
	 * Guards posting and removing _statusCloseTask, separately from _lock.
	 */
	private final Object _taskLock = new Object[0];
	private List<OnCarSelected> _onCarSelected = new ArrayList<OnCarSelected>();
	private FirebaseDatabaseService _firebaseDatabaseService = FirebaseDatabaseService.getInstance();
	protected CarListAdapter _carListAdapter;
	/**
	 * Last status passed to showAppStatus; it starts as UNKNOWN, so the first hide is instant
	 * instead of animated.
	 */
	private EnumConstants.SERVICE_STATUS _status = EnumConstants.SERVICE_STATUS.UNKNOWN;

	private PreferencesController _preferences;
	/**
	 * The default in milliseconds is replaced in onCreate by the resource value.
	 */
	private int _carStatusShowingDelay = 15000;
	private Handler _handler = new Handler();
	/**
	 * Re-applies the last stored status through showAppStatus once the posted delay runs out.
	 */
	private Runnable _statusCloseTask = new Runnable() {
		@Override
		public void run() {
			showAppStatus(_status);
		}
	};

	public FirebaseDatabaseService getFirebaseDatabaseService() {
		return _firebaseDatabaseService;
	}

	public PreferencesController getPreferences() {
		return _preferences;
	}

	public CarDataController getCarDataController() {
		return _carDataController;
	}

	public CarListAdapter getCarListAdapter() {
		return _carListAdapter;
	}

	@Override
	public void applyOverrideConfiguration(Configuration configuration) {
		getResources();
		super.applyOverrideConfiguration(configuration);
	}

	/**
	 * Handles the answer to a session-restore request; only the foreground callback acts, the
	 * background one does nothing.
	 */
	SocketClientInterfaces.OnSocketClientAnswered _onRestoreSessionAnswered = new SocketClientInterfaces.OnSocketClientAnswered() {
		@Override
		public void showResults(SocketClientInterfaces.Answer answer) {

			// Zero means success. VERSION_TOO_OLD shows the version-too-old dialog and
			// leaves the activity open; any other code sends the user to login.
			if (answer.getErrorCode() != 0) {
				if (answer.getErrorCode() == ErrorCodes.VERSION_TOO_OLD) {
					showVersionTooOldDialog();
				} else {
					startLoginActivity();
					return;
				}
			} else {
				// Requests sent before the session was restored were dropped: the screens set up again.
				Functions.getInstance().onServiceConnectedToFragments(getSupportFragmentManager());
			}
		}

		@Override
		public void showResultsInBackground(SocketClientInterfaces.Answer answer) {
		}
	};

	/**
	 * Opens the app's store page through a market URI, falls back to the web URL when no activity
	 * handles that scheme, then closes this activity either way.
	 */
	private class OnVersionTooOldClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String packageName = getPackageName();
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
			}
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//force portrait if it is a phone.
		if (isPhone()) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		_preferences = new PreferencesController(this);

		// Without a controller instance, the activity is reloaded through the splash screen;
		// otherwise the data server's TCP client is cleared.
		_carDataController = CarDataController.getInstance();
		if (_carDataController != null) {
			_carDataController.getDataServer().setTcpClient(null);
		} else {
			Functions.getInstance().reloadActivity(this, new Intent(this, SplashActivity.class));
		}
		// Overrides the default delay used by startStatusCloseTask.
		_carStatusShowingDelay = getResources().getInteger(R.integer.car_status_showing_delay);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop under the same key; the two calls must
		// stay paired so the listener lives only while the activity is started.
		_carDataController.getDataServer().getInterfaces().addOnAnswered(Constants.ON_SOCKET_STOP, _onAnswered);
	}

	/**
	 * Only the background callback acts: when the socket-stop answer arrives, it stops the
	 * progress indicator.
	 */
	SocketClientInterfaces.OnSocketClientAnswered _onAnswered = new SocketClientInterfaces.OnSocketClientAnswered() {
		@Override
		public void showResultsInBackground(SocketClientInterfaces.Answer answer) {
			stopProgress();
		}

		@Override
		public void showResults(SocketClientInterfaces.Answer answer) {
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		_carDataController.getDataServer().getInterfaces().removeOnAnswered(Constants.ON_SOCKET_STOP, _onAnswered);
	}

	public CarDataHolder getActiveCar() {
		return _carDataController.getActiveCar();
	}

	public DataServer getDataServer() {
		return _carDataController.getDataServer();
	}

	/**
	 * A listener already in the list (by equals) is skipped, so each one is notified once per
	 * selection.
	 */
	public void addOnCarSelected(OnCarSelected onCarSelected) {
		if (!_onCarSelected.contains(onCarSelected)) _onCarSelected.add(onCarSelected);
	}

	public void removeOnCarSelected(OnCarSelected onCarSelected) {
		_onCarSelected.remove(onCarSelected);
	}

	/**
	 * Notifies listeners in registration order; a listener must not add or remove listeners from
	 * inside onCarSelected, because the ArrayList iterator would throw
	 * ConcurrentModificationException.
	 */
	public void notifyOnCarSelected(CarDataHolder car) {
		for (OnCarSelected onCarSelected : _onCarSelected)
			onCarSelected.onCarSelected(car);
	}

	/**
	 * Rebuilds the five menu entries in a fixed order, giving the events entry the event total
	 * summed over all cars, then tells the adapter to redraw.
	 */
	public void invalidateMenu() {
		synchronized (_lock) {
			getMenuList().clear();
			getMenuList().add(new MenuItemHolder(this, R.id.menuItemEvents, R.string.menu_events, R.drawable.menu_events, getEventsCount()));
			getMenuList().add(new MenuItemHolder(this, R.id.menuItemMap, R.string.menu_map, R.drawable.menu_map));
			getMenuList().add(new MenuItemHolder(this, R.id.menuItemSettings, R.string.menu_settings, R.drawable.menu_settings));
			getMenuList().add(new MenuItemHolder(this, R.id.menuItemEditUserData, R.string.menu_edit_user_data, R.drawable.menu_edit_user_data));
			getMenuList().add(new MenuItemHolder(this, R.id.menuItemLogout, R.string.menu_logout, R.drawable.menu_logout));
			_menuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The banner is selected only while it shows a message, so a click there re-applies the
	 * current status.
	 */
	public void statusMessageClick(View view) {
		if (view.isSelected()) showAppStatus(_status);
	}

	/**
	 * A message appears only for a non-DONE status outside demo mode, and getStatusMessage has
	 * text only for CONNECTING. For example, CONNECTING shows the connecting text, while DONE or
	 * any other status hides the banner. _status is stored even when the banner view is not in the
	 * layout.
	 */
	void showAppStatus(EnumConstants.SERVICE_STATUS status) {
		synchronized (_lock) {
			TextView textAppStatus = findViewById(R.id.textAppStatus);
			if (textAppStatus != null) {
				String statusMessage;
				if (status != EnumConstants.SERVICE_STATUS.DONE && !getPreferences().isDemo()) {
					statusMessage = getStatusMessage(status);
				} else {
					statusMessage = null;
					startStatusCloseTask();
				}
				if (statusMessage == null) {
					stopStatusCloseTask();
					if (textAppStatus.getVisibility() != View.GONE) {
						// _status still holds the previous status here, because it is assigned
						// only after the banner has been updated.
						if (_status == EnumConstants.SERVICE_STATUS.UNKNOWN) {
							textAppStatus.setVisibility(View.GONE);
						} else {
							AnimationController.hideInstant(textAppStatus, R.anim.hide_status_message);
						}
					}
				} else {
					if (textAppStatus.getVisibility() != View.VISIBLE) {
						AnimationController.showInstant(textAppStatus, R.anim.show_status_message);
					}
					textAppStatus.setText(statusMessage);
					textAppStatus.setSelected(true);
				}
			}
			_status = status;
		}
	}

	private String getStatusMessage(EnumConstants.SERVICE_STATUS status) {
		if (status == EnumConstants.SERVICE_STATUS.CONNECTING) {
			return getString(R.string.msg_service_server_connecting);
		}
		return null;
	}

	/**
	 * Adds up the event count of every car; the result is zero when there are no cars.
	 */
	private int getEventsCount() {
		int count = 0;
		for (CarDataHolder car : _carDataController.getCars().values()) {
			count += car.getEventCount();
		}
		return count;
	}

	/**
	 * In demo mode fixed placeholder texts are shown; otherwise the full name (or "-") and the
	 * stored username are shown. Both views must exist in _menuFrame.
	 */
	public void refreshUserDetails() {
		TextView textName = _menuFrame.findViewById(R.id.textName);
		TextView textUsername = _menuFrame.findViewById(R.id.textUsername);
		if (getPreferences().isDemo()) {
			textName.setText("demo");
			textUsername.setText("demo@demo");
		} else {
			textName.setText(getFullName());
			textUsername.setText(getPreferences().getUsername());
		}
	}

	/**
	 * Only the small and normal screen-size buckets count as phones; large and xlarge screens keep
	 * free rotation.
	 */
	boolean isPhone() {
		return isScreenLayout(Configuration.SCREENLAYOUT_SIZE_NORMAL) || isScreenLayout(Configuration.SCREENLAYOUT_SIZE_SMALL);
	}

	/**
	 * Masking with SCREENLAYOUT_SIZE_MASK keeps only the size bits and drops the other layout
	 * flags packed into screenLayout.
	 */
	private boolean isScreenLayout(int screenLayout) {
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == screenLayout;
	}

	private String getFullName() {
		UserDetailsHolder userDetails = getPreferences().getUserDetails();
		String fullName = userDetails == null ? "-" : userDetails.getFullName();
		return TextUtils.isEmpty(fullName) ? "-" : fullName;
	}

	/**
	 * Changes nothing when the resolved fragment equals the one given.
	 */
	void setCurrentFragment(Bundle savedInstanceState, EnumConstants.FRAGMENT fragment, boolean allowSelect) {
		EnumConstants.FRAGMENT currentFragment = getCurrentFragment(savedInstanceState, fragment);
		if (currentFragment != fragment) {
			_fragmentController.changeFragment(this, _fragmentController.getFragment(this, currentFragment, false, false), currentFragment, true, allowSelect);
		}
	}

	/**
	 * The intent extra wins over the saved state, and the saved state wins over the default
	 * ordinal. For example, with default 0, saved 2 and extra 3 the result is 3; an intent without
	 * the extra keeps 2. Any stored value must be a valid FRAGMENT ordinal, or the array lookup
	 * throws.
	 */
	private EnumConstants.FRAGMENT getCurrentFragment(Bundle savedState, EnumConstants.FRAGMENT fragment) {
		int order = fragment.ordinal();
		Intent intent = getIntent();
		//from internal app states
		if (savedState != null)
			order = savedState.getInt("current_fragment", order);
		//from external link or intent
		if (intent != null)
			order = intent.getIntExtra("current_fragment", order);
		return EnumConstants.FRAGMENT.values()[order];
	}

	void showVersionTooOldDialog() {
		DialogFragmentController.make(new DialogParamsHolder().setMode(EnumConstants.DIALOG_MODE.SIMPLE_WARNING).setTitle(getString(R.string.error))
				.setMessage(getString(R.string.error_version_too_old)).setOnClickListener(new OnVersionTooOldClick()), getSupportFragmentManager()).show();
	}

	/**
	 * NEW_TASK with CLEAR_TASK leaves the login screen as the only activity in the task;
	 * NO_ANIMATION and overridePendingTransition(0, 0) suppress the transition.
	 */
	void startLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	/**
	 * Removes any pending run before posting, so at most one close task is queued and the delay
	 * starts over.
	 */
	private void startStatusCloseTask() {
		synchronized (_taskLock) {
			_handler.removeCallbacks(_statusCloseTask);
			_handler.postDelayed(_statusCloseTask, _carStatusShowingDelay);
		}
	}

	private void stopStatusCloseTask() {
		synchronized (_taskLock) {
			_handler.removeCallbacks(_statusCloseTask);
		}
	}
}
