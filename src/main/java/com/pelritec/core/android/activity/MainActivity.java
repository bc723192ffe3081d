/*
 * Runs the main screen once a car data controller exists: a toolbar with a drawer toggle, a
 * car-selection spinner fed by one of two car list adapters, and a fragment area that starts on
 * car info. It relies on the service binding in ServiceActivity. Socket answer listeners are
 * registered in onStart when a TCP client is already available, or in onServiceConnected after
 * binding, and onStop removes them. Real-time data, car list answers and active-car changes update
 * the adapter, the spinner selection and the options menu. When the spinner's list stops scrolling
 * or is laid out, data for the visible cars is refreshed. Demo mode starts demo data on resume and
 * logs out on stop; otherwise cars are saved on stop.
 */
package com.pelritec.core.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelritec.core.R;
import com.pelritec.core.android.adapter.carlist.CarListAdapter;
import com.pelritec.core.android.adapter.carlist.CarListAutocompleteAdapter;
import com.pelritec.core.android.adapter.carlist.CarListFilterAdapter;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.holder.RealTimeDataHolder;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.constants.Constants;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.network.protocol.requests.CarDataUpdateRequest;
import com.pelritec.core.network.protocol.requests.RemindSessionIdRequest;
import com.pelritec.core.network.protocol.requests.carlist.CarListRequest;
import com.pelritec.core.tools.Functions;
import com.pelritec.core.ui.SpinnerSelectCar;
import com.prilevel.androidtools.adapter.MenuAdapter;
import com.prilevel.androidtools.helper.DrawableHelper;
import com.prilevel.androidtools.network.SocketClientInterfaces;

public class MainActivity extends ServiceActivity
{
    /**
     * Taken from the activity layout first, then replaced in onCreateOptionsMenu by the spinner
     * inside the select-car action view, so the view found last is the one in use.
     */
    private SpinnerSelectCar _spinner;
    /**
     * Set in onCreateOptionsMenu and null until the menu is first created, which the real-time
     * handler checks before rebuilding the menu.
     */
    private MenuItem _menuItemEvents;
    /**
     * Event time of the back press that last showed the exit toast. It starts at zero, so the
     * first unhandled press is measured against the uptime clock's origin and normally shows the
     * toast.
     */
    private long _lastPressedTime;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Every later step reads the car data controller, so without one creation stops here with
        // no content view set. The null checks on _menuToggle further down cover this case.
        if (getCarDataController() == null)
        {
            return;
        }

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        // The title is shown only on phones or in non-portrait orientation; see isTitleEnabled.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(isTitleEnabled());

        setProgressBar(findViewById(R.id.progressBar));
        _mainLayout = findViewById(R.id.mainContent);

        _menuFrame = findViewById(R.id.menuFrame);
        _spinner = findViewById(R.id.spinnerSelectCar);

        // Each time the drawer opens, the user details are refreshed, so the drawer shows current
        // data rather than what was loaded at creation.
        _menuToggle = new ActionBarDrawerToggle(this, _mainLayout, R.string.menu_open, R.string.menu_close)
        {
            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                refreshUserDetails();
            }
        };

        _mainLayout.addDrawerListener(_menuToggle);
        _menuAdapter = new MenuAdapter(this, _menuList);
        // When all of the user's cars are cached, a filtering adapter over the local list is used;
        // otherwise an autocomplete adapter is used. The choice is made once per creation and does
        // not follow later changes to the cache.
        _carListAdapter = getCarDataController().isAllUserCarsCached() ? new CarListFilterAdapter(this) : new CarListAutocompleteAdapter(this);

        // Must run before setUpSpinner so the spinner's initial selection reflects the car named
        // in the launching intent.
        setActiveCar(getIntent());
        setUpSpinner();

        // Car info is installed as the starting fragment, and the saved state is then passed to
        // setCurrentFragment together with car info.
        _fragmentController.backFragment(this, true);
        _fragmentController.changeFragment(this, _fragmentController.getFragment(this, EnumConstants.FRAGMENT.CAR_INFO, true, false), EnumConstants.FRAGMENT.CAR_INFO, false, false);
        setCurrentFragment(savedInstanceState, EnumConstants.FRAGMENT.CAR_INFO, false);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Stores the new intent so later getIntent calls see it, then applies and consumes its
        // carId extra.
        setIntent(intent);
        setActiveCar(intent);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The menu fragment is replaced on every start. commitAllowingStateLoss avoids an
        // exception if the state has already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.menuFrame, _fragmentController.getFragment(this, EnumConstants.FRAGMENT.MENU, false, false), "MenuFragment").commitAllowingStateLoss();
        menuToggle(true);

        // getTcpClient is non-null only while the service is bound, for example when the activity
        // restarts while still bound. Otherwise registration waits for onServiceConnected.
        if (getTcpClient() != null)
        {
            registerInterfaces();
        }

        // Attached here and cleared at the top of onStop, so active-car changes reach this screen
        // only while it is started.
        getCarDataController().setOnActiveCarChanged(_onActiveCarChanged);
        _carListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Demo data restarts on every resume; onStop logs out of the demo session.
        if (getPreferences().isDemo())
        {
            getDataServer().startDemo();
        }
    }

    @Override
    protected void onStop()
    {
        // Cleared first so no active-car callback reaches the UI during teardown.
        getCarDataController().setOnActiveCarChanged(null);

        // These removals must mirror registerInterfaces code for code; _onRealTimeData is attached
        // to both the real-time and the car data update ids. They must also run before
        // super.onStop, which unbinds the service; getTcpClient then returns null and the
        // listeners could no longer be removed.
        if (getTcpClient() != null)
        {
            getTcpClient().getInterfaces().removeOnAnswered(RemindSessionIdRequest.REQUEST_ID, _onRestoreSessionAnswered);
            getTcpClient().getInterfaces().removeOnAnswered(Constants.REAL_TIME_REQUEST_ID, _onRealTimeData);
            getTcpClient().getInterfaces().removeOnAnswered(CarDataUpdateRequest.REQUEST_ID, _onRealTimeData);
            getTcpClient().getInterfaces().removeOnAnswered(CarListRequest.REQUEST_ID, _onCarListAnswered);
        }

        super.onStop();
        stopProgress();

        // Demo sessions log out instead of saving cars, so saveCars runs only for a real login.
        if (getPreferences().isDemo())
        {
            getDataServer().logout();
        }
        else
        {
            getCarDataController().saveCars();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // _menuToggle is null when onCreate returned early. syncState aligns the drawer indicator
        // with the drawer state after restoration.
        if (_menuToggle != null)
        {
            _menuToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if (_menuToggle != null)
        {
            _menuToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is handled in this order: menuToggle(true) returning true ends handling; next, the
        // current fragment may consume the press; then the fragment stack is popped; only after
        // all of these does exit confirmation apply. A back key down is always reported as
        // consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (!menuToggle(true))
            {
                if (!_fragmentController.isFragmentBackPressed(this) && !_fragmentController.backFragment(this, false))
                {
                    // First press asks for confirmation, a second press within the exit period finishes.
                    if (event.getDownTime() - _lastPressedTime >= getResources().getInteger(R.integer.exit_period) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                    {
                        Toast.makeText(this, getString(R.string.msg_press_back), Toast.LENGTH_SHORT).show();
                        _lastPressedTime = event.getEventTime();
                    }
                    else
                    {
                        finish();
                    }
                }
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        _menuItemEvents = menu.findItem(R.id.menuItemEvents);

        // The count badge is drawn only when the active car has events; otherwise the inflated
        // icon stays as it is.
        if (getCarDataController().getActiveCar().getEventCount() > 0)
        {
            DrawableHelper.getInstance().setCountOnMenu(this, _menuItemEvents, R.drawable.ab_ic_events, getActiveCar().getEventCount());
        }

        // The spinner in the menu's select-car action view takes over from the layout spinner when
        // that item exists.
        setUpSpinner(menu.findItem(R.id.menuItemSelectCar));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int itemId = item.getItemId();

        // When the drawer indicator is showing, home goes to menuToggle(false). Otherwise home
        // acts as up, stepping back one fragment unless the current fragment consumes the press.
        if (itemId == android.R.id.home)
        {
            if (_menuToggle.isDrawerIndicatorEnabled())
            {
                menuToggle(false);
            }
            else if (!_fragmentController.isFragmentBackPressed(this))
            {
                _fragmentController.backFragment(this, true);
            }

            return true;
        }
        else if (itemId == R.id.menuItemEvents)
        {
            // Each destination calls menuToggle(true) before switching fragments, as the default
            // branch does before passing the item on.
            menuToggle(true);
            _fragmentController.changeFragment(this, _fragmentController.getFragment(this, EnumConstants.FRAGMENT.EVENT_HISTORY, true, false), EnumConstants.FRAGMENT.EVENT_HISTORY, true, true);
            return true;
        }
        else if (itemId == R.id.menuItemTrips)
        {
            menuToggle(true);
            _fragmentController.changeFragment(this, _fragmentController.getFragment(this, EnumConstants.FRAGMENT.TRIP_LIST, true, false), EnumConstants.FRAGMENT.TRIP_LIST, true, true);
            return true;
        }
        else if (itemId == R.id.menuItemTripsOnMap)
        {
            menuToggle(true);
            _fragmentController.changeFragment(this, _fragmentController.getFragment(this, EnumConstants.FRAGMENT.TRIP_ON_MAP, true, false), EnumConstants.FRAGMENT.TRIP_ON_MAP, true, true);
            return true;
        }
        else
        {
            menuToggle(true);
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onServiceConnected()
    {
        super.onServiceConnected();
        // The superclass installs the service status listener first, then the socket listeners are
        // added now that getTcpClient returns the bound client.
        registerInterfaces();
    }

    private void registerInterfaces()
    {
        // Requires a non-null TCP client, which holds only while bound. _onRealTimeData serves two
        // request ids.
        getTcpClient().getInterfaces().addOnAnswered(RemindSessionIdRequest.REQUEST_ID, _onRestoreSessionAnswered);
        getTcpClient().getInterfaces().addOnAnswered(Constants.REAL_TIME_REQUEST_ID, _onRealTimeData);
        getTcpClient().getInterfaces().addOnAnswered(CarListRequest.REQUEST_ID, _onCarListAnswered);
        getTcpClient().getInterfaces().addOnAnswered(CarDataUpdateRequest.REQUEST_ID, _onRealTimeData);
    }

    private boolean isTitleEnabled()
    {
        // For example, a tablet in portrait gets false, while a phone in any orientation, or a
        // tablet in landscape, gets true.
        return isPhone() || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
    }

    private void setUpSpinner(MenuItem menuItem)
    {
        if (menuItem != null)
        {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);

            // Integer division happens before the multiply. With a 1080-pixel-wide screen and a
            // resource value of 40, the width is 10 * 40 = 400 pixels, not 432.
            menuItem.getActionView().getLayoutParams().width = (size.x / 100) * getResources().getInteger(R.integer.select_car_spinner_size);
            _spinner = menuItem.getActionView().findViewById(R.id.spinnerSelectCar);
            setUpSpinner();
        }
    }

    private void setUpSpinner()
    {
        if (_spinner != null)
        {
            _spinner.setOnLayoutChangeListener(_onLayoutChangeListener);
            _spinner.setAdapter(_carListAdapter, _onScrollListener);
            // If the active car is not in the adapter list, the index passed is -1; the result
            // then depends on SpinnerSelectCar.
            _spinner.setSelection(getSpinnerSelection(getActiveCar()));
        }
    }

    private void setActiveCar(Intent intent)
    {
        // The carId extra arrives as a string and is parsed with -1 as the fallback. The extra is
        // removed once it matches a car, so a later call on the same intent does not apply it
        // again. A car whose id is -1 is never made active.
        CarDataHolder car = getCarDataController().getCar(Functions.getInstance().toInt(intent.getStringExtra("carId"), -1));

        if (car != null)
        {
            intent.removeExtra("carId");

            if (car.getId() > -1)
            {
                getCarDataController().setActiveCar(car);
            }
        }
    }

    private int getSpinnerSelection(CarDataHolder activeCar)
    {
        // Finds the car with List.indexOf, which returns -1 when it is absent.
        return _carListAdapter.getList().indexOf(activeCar);
    }

    private void refreshVisibleCars(RecyclerView view)
    {
        // Assumes the spinner list uses a LinearLayoutManager. Its first and last visible
        // positions are -1 (NO_POSITION) when nothing is shown, and the loop below then runs zero
        // times.
        LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();

        if (layoutManager != null)
        {
            refreshVisibleCars(view.getContext(), (CarListAdapter) view.getAdapter(), layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
        }
    }

    private void refreshVisibleCars(Context context, CarListAdapter adapter, int first, int last)
    {
        CarDataHolder car;

        // The range is clamped to valid indices. For example, first 3, last 7 and 5 items refresh
        // positions 3 and 4 only.
        for (int i = Math.max(first, 0); i <= last && i < adapter.getItemCount(); i++)
        {
            car = adapter.getItem(i);

            if (car != null)
            {
                getCarDataController().refreshCarData(context, car, false, false);
            }
        }
    }

    /**
     * Handles both real-time data and car data update answers. isActive skips work while the
     * activity is not started. Results that are not RealTimeDataHolder still refresh the adapter
     * but skip everything else.
     */
    private SocketClientInterfaces.OnSocketClientAnswered<?> _onRealTimeData = new SocketClientInterfaces.OnSocketClientAnswered()
    {
        @Override
        public void showResults(SocketClientInterfaces.Answer answer)
        {
            if (answer != null && isActive())
            {
                showResults((answer.getResult() instanceof RealTimeDataHolder) ? (RealTimeDataHolder) answer.getResult() : null);
            }
        }

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer answer)
        {

        }

        private void showResults(RealTimeDataHolder realTimeData)
        {
            _carListAdapter.notifyDataSetChanged();

            if (realTimeData != null)
            {
                // The menu is invalidated only when the update carries an event.
                if (realTimeData.getEvent() != null)
                {
                    invalidateMenu();
                }

                final CarDataHolder car = getActiveCar();

                // Only data for the active car re-selects the spinner and rebuilds the options
                // menu. The rebuild is skipped when the events item exists but is hidden.
                if (realTimeData.getCarId() == car.getId())
                {
                    _spinner.setSelection(getSpinnerSelection(car));

                    if (_menuItemEvents == null || _menuItemEvents.isVisible())
                    {
                        invalidateOptionsMenu();
                    }
                }
            }
        }
    };

    /**
     * A new car list resets the adapter's list and invalidates the menu; answers arriving while
     * inactive are ignored.
     */
    private SocketClientInterfaces.OnSocketClientAnswered<?> _onCarListAnswered = new SocketClientInterfaces.OnSocketClientAnswered()
    {
        @Override
        public void showResults(SocketClientInterfaces.Answer answer)
        {
            if (answer != null && isActive())
            {
                _carListAdapter.resetList();
                invalidateMenu();
            }
        }

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer answer)
        {

        }
    };

    /**
     * Keeps the spinner, the adapter and the options menu (including the event badge) in step with
     * the new active car, and passes the car to notifyOnCarSelected.
     */
    private CarDataController.OnActiveCarChanged _onActiveCarChanged = new CarDataController.OnActiveCarChanged()
    {
        @Override
        public void onActiveCarChange(CarDataHolder activeCar)
        {
            if (_spinner != null)
            {
                _spinner.setSelection(getSpinnerSelection(activeCar));
            }

            _carListAdapter.notifyDataSetChanged();
            notifyOnCarSelected(activeCar);
            invalidateOptionsMenu();
        }
    };

    /**
     * Refreshes only once scrolling settles, rather than for every row that passes by.
     */
    private RecyclerView.OnScrollListener _onScrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            if (newState == RecyclerView.SCROLL_STATE_IDLE)
            {
                refreshVisibleCars(recyclerView);
            }
        }
    };

    /**
     * Also refreshes after the spinner's list is laid out, so the rows visible at first get data
     * without any scrolling.
     */
    private SpinnerSelectCar.OnLayoutChangeListener _onLayoutChangeListener = new SpinnerSelectCar.OnLayoutChangeListener()
    {
        @Override
        public void onLayoutChange(RecyclerView recyclerView)
        {
            refreshVisibleCars(recyclerView);
        }
    };
}
