/*
 * Runs registration, starting on the IMEI fragment. It holds the values gathered across the steps
 * (IMEI, TVS ids, car details) and its own TCP client in plain fields with getters and setters. It
 * extends ControllerActivity directly and binds no service. Instead, startTCP builds a client on
 * the data server's interfaces, installs the caller's socket actions, gives the client to the data
 * server and starts listening; onStop tears the client down. Back and home step back through
 * fragments and finish the activity when there is nothing left to return to.
 */
package com.pelritec.core.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.pelritec.core.R;
import com.pelritec.core.android.holder.TvsIdHolder;
import com.pelritec.core.android.holder.car.CarDetailsHolder;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.network.TCPClient;
import com.prilevel.androidtools.network.SocketClientInterfaces;

public class RegisterActivity extends ControllerActivity
{
    /**
     * This shared state exists only in memory, since nothing here saves or restores it, so it is
     * lost if the activity is recreated.
     */
    private String _imei;
    private TCPClient _tcpClient;
    private TvsIdHolder _tvsIds;
    private CarDetailsHolder _carDetails;

    public void setCarDetails(CarDetailsHolder carDetails)
    {
        _carDetails = carDetails;
    }

    public void setImei(String imei)
    {
        _imei = imei;
    }

    public void setTcpClient(TCPClient tcpClient)
    {
        _tcpClient = tcpClient;
    }

    public void setTvsIds(TvsIdHolder tvsIds)
    {
        _tvsIds = tvsIds;
    }

    public TCPClient getTcpClient()
    {
        return _tcpClient;
    }

    public String getImei()
    {
        return _imei;
    }

    public TvsIdHolder getTvsIds()
    {
        return _tvsIds;
    }

    public CarDetailsHolder getCarDetails()
    {
        return _carDetails;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Stops early when no car data controller exists, as MainActivity does.
        if (getCarDataController() == null)
        {
            return;
        }

        setContentView(R.layout.activity_register);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        setProgressBar(findViewById(R.id.progressBar));
        setTitle(R.string.registration);

        _fragmentController.backFragment(this, true);
        // The IMEI step is always the first fragment.
        _fragmentController.changeFragment(this, _fragmentController.getFragment(this, EnumConstants.FRAGMENT.REGISTRATION_IMEI, false, false), EnumConstants.FRAGMENT.REGISTRATION_IMEI, false, false);
        setCurrentFragment(savedInstanceState, EnumConstants.FRAGMENT.REGISTRATION_IMEI, false);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        setIntent(intent);
    }

    @Override
    protected void onStop()
    {
        // The client is dropped on every stop, so a step used after the activity returns must call
        // startTCP again.
        super.onStop();
        stopTCP();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // The back key uses backFragment(false) while home uses backFragment(true); in both
            // cases, having nothing to go back to finishes the activity.
            if (!_fragmentController.backFragment(this, false))
            {
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            if (!_fragmentController.backFragment(this, true))
            {
                finish();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void startTCP(final SocketClientInterfaces.SocketClientActions clientActions)
    {
        // Each call builds a new client on the data server's interfaces. The client is registered
        // with the data server before its listener starts.
        _tcpClient = new TCPClient(this, getDataServer().getInterfaces());

        _tcpClient.getInterfaces().setSocketClientActions(clientActions);
        getDataServer().setTcpClient(_tcpClient);
        _tcpClient.startListener();
    }

    private void stopTCP()
    {
        if (_tcpClient != null)
        {
            // Actions are detached before the listener stops, and the reference is cleared, so
            // further calls do nothing.
            _tcpClient.getInterfaces().setSocketClientActions(null);
            _tcpClient.stopListener();
            _tcpClient = null;
        }
    }
}
