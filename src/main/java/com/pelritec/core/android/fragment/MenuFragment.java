/*
 * Shows the navigation menu as a list backed by the activity's menu adapter. A click looks up the
 * MenuItemHolder at that position and dispatches on its id: events, map, settings and user-data
 * open a fragment, and logout asks for confirmation. Every click, handled or not, ends by calling
 * menuToggle(true). User details and the menu are refreshed on each start.
 */
package com.pelritec.core.android.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.pelritec.core.R;
import com.pelritec.core.android.activity.LoginActivity;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.controller.DialogFragmentController;
import com.pelritec.core.constants.EnumConstants;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.holder.MenuItemHolder;
import com.prilevel.androidtools.interfaces.FRAGMENT;

public class MenuFragment extends MainFragment {
	
	@Override
	public FRAGMENT get() {
		return EnumConstants.FRAGMENT.MENU;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		_main = inflater.inflate(R.layout.fragment_menu, container, false);
		
		ListView listView = _main.findViewById(R.id.listView);
		listView.setAdapter(getControllerActivity().getMenuAdapter());
		listView.setOnItemClickListener(new MenuClickListener());
		return _main;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Refreshes the user details and the menu on each start, so they are current whenever the
		// list is shown.
		getControllerActivity().refreshUserDetails();
		getControllerActivity().invalidateMenu();
	}
	
	@Nullable
	@Override
	public Bundle getContentEvent() {
		return null;
	}
	
	private class MenuClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The click position indexes getMenuList, so that list must be in the same order as
			// the menu adapter's rows.
			MenuItemHolder menuItem = getControllerActivity().getMenuList().get(position);
			
			Bundle bundle = new Bundle();
			// Replaces the adapter's row id with the menu item's own id, which the branches below
			// compare.
			id = menuItem.getId();
			
			if (id == R.id.menuItemEvents) {
				
				// Passes true when the item shows a count. For example, a count of 3 gives true,
				// and EventsHistoryFragment then switches to the first car with new events.
				bundle.putBoolean(EventsHistoryFragment.IS_NEW_EVENTS, menuItem.getCount() > 0);
				_fragmentController.changeFragment(getControllerActivity(),
						_fragmentController.getFragment(getControllerActivity(), EnumConstants.FRAGMENT.EVENT_HISTORY, bundle, true, false),
						EnumConstants.FRAGMENT.EVENT_HISTORY, true, true);
			} else if (id == R.id.menuItemMap) {
				
				_fragmentController.changeFragment(getControllerActivity(),
						_fragmentController.getFragment(getControllerActivity(), EnumConstants.FRAGMENT.CARS_ON_MAP, bundle, false, false), EnumConstants.FRAGMENT.CARS_ON_MAP, true, true);
			} else if (id == R.id.menuItemSettings) {
				// Settings and user-data use the overload without a bundle.
				_fragmentController.changeFragment(getControllerActivity(),
						_fragmentController.getFragment(getControllerActivity(), EnumConstants.FRAGMENT.SETTINGS, true, false), EnumConstants.FRAGMENT.SETTINGS, true, true);
			} else if (id == R.id.menuItemEditUserData) {
				_fragmentController.changeFragment(getControllerActivity(),
						_fragmentController.getFragment(getControllerActivity(), EnumConstants.FRAGMENT.EDIT_USER_DATA, true, false), EnumConstants.FRAGMENT.EDIT_USER_DATA, true, true);
			} else if (id == R.id.menuItemLogout) {
				
				// The positive button is labelled "cancel" and the negative one "logout", so the
				// handler acts only on BUTTON_NEGATIVE.
				DialogFragmentController.make(new DialogParamsHolder()
						.setMode(EnumConstants.DIALOG_MODE.SIMPLE_CONFIRM)
						.setTitle(getString(R.string.title_logout))
						.setMessage(getString(R.string.msg_want_logout))
						.setPositiveResId(R.string.cancel)
						.setNegativeResId(R.string.title_logout)
						.setOnClickListener(new ConfirmLogoutBtnClick()), getChildFragmentManager()
				).show();
			}
			
			// Runs for every click, including ids that match no branch and logout before it is
			// confirmed.
			getControllerActivity().menuToggle(true);
			
		}
		
		private class ConfirmLogoutBtnClick implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					
					// Cars are saved before the server logout and before the session data is
					// deleted.
					getCarDataController().saveCars();
					getDataServer().logout();
					
					getPreferences().deleteSessionData(true);
					
					// The login screen is started, and this activity finished, only while the
					// fragment is active.
					if (isActive()) {
						Intent intent = new Intent(getContext(), LoginActivity.class);
						startActivity(intent);
						getControllerActivity().finish();
					}
					// Runs even when the fragment is not active, resetting the controller instance
					// with the current context.
					CarDataController.setInstance(getContext());
				}
			}
		}
	}
}
