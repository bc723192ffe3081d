/*
 * Serves as the base for screens that need the CIP service. On start, when the user is logged in
 * or in demo mode, it starts the service in the foreground and binds to it; otherwise it opens
 * login. Binding completes later in CIPServiceConnection, which stores the service, cancels its
 * stop task and calls onServiceConnected, where subclasses add their own setup. getTcpClient
 * yields the service's client only while bound. On stop it unbinds, and login state, the local
 * notification setting and whether finish was called decide if the service is stopped, asked to
 * run its stop task, or left running.
 */
package com.pelritec.core.android.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.pelritec.core.android.interfaces.OnServiceStatusChanged;
import com.pelritec.core.android.service.CIPService;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.network.TCPClient;
import com.pelritec.core.tools.Functions;

public abstract class ServiceActivity extends ControllerActivity implements com.prilevel.androidtools.interfaces.ServiceActivity
{
    private CIPService _cipService;
    /**
     * Set only in the connection callback, and cleared on unbind or disconnect.
     */
    private boolean _cipServiceBound = false;
    /**
     * Set by finish so that a finishing screen stops the service outright instead of asking it to
     * run its stop task.
     */
    private boolean _isFinished = false;
    private ServiceConnection _cipServiceConnection = new CIPServiceConnection();

    @Override
    protected void onStart()
    {
        super.onStart();

        boolean isLoggedIn = getPreferences().isLoggedIn();
        boolean isDemo = getPreferences().isDemo();

        // Logged in or demo and not yet bound: start and bind. Already bound: nothing happens.
        // Neither logged in nor demo: go to login.
        if (!_cipServiceBound && (isLoggedIn || isDemo))
        {
            startService();
        }
        else if (!isLoggedIn && !isDemo)
        {
            startLoginActivity();
        }

        // Read through isActive by MainActivity's socket listeners to ignore answers while
        // stopped.
        _isActive = true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if (_cipServiceBound)
        {
            stopService(_cipService);
            unbindService(_cipServiceConnection);
            _cipServiceBound = false;
        }
        else
        {
            // Even without a binding, the service can still be stopped by intent.
            stopService((CIPService) null);
        }
    }

    @Override
    public void finish()
    {
        _isFinished = true;
        super.finish();
    }

    private void startService()
    {
        Intent intent = new Intent(this, CIPService.class);
        ContextCompat.startForegroundService(this, intent);

        if (!_cipServiceBound)
        {
            bindService(intent, _cipServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void stopService(CIPService cipService)
    {
        boolean isLoggedIn = getPreferences().isLoggedIn();

        // Not logged in: the service is stopped by intent. Logged in with local notifications on:
        // it stays running. Logged in with notifications off: it is stopped by intent when there
        // is no instance or the screen is finishing; otherwise it runs its stop task.
        if (!isLoggedIn || !getCarDataController().getCars().isLocalNotificationEnabled())
        {
            if (cipService == null || _isFinished || !isLoggedIn)
            {
                stopService(new Intent(this, CIPService.class));
            }
            else
            {
                cipService.startStopServiceTask();
            }
        }
    }

    protected void onServiceConnected()
    {
        // Subclasses overriding this call super first, as MainActivity does, so the status
        // listener is in place before their own setup.
        _cipService.setOnServiceStatusChanged(new CustomOnServiceStatusChanged());
        _cipService.getServiceStatus();

        Functions.getInstance().onServiceConnectedToFragments(getSupportFragmentManager());
    }

    @Override
    public TCPClient getTcpClient()
    {
        return _cipServiceBound ? _cipService.getTcpClient() : null;
    }

    private class CIPServiceConnection implements ServiceConnection
    {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder iBinder)
        {
            CIPService.CIPServiceBinder binder = (CIPService.CIPServiceBinder) iBinder;

            _cipService = binder.getService();
            _cipServiceBound = true;
            // A stop task started by an earlier onStop is cancelled on rebinding, so a quick
            // return keeps the service running.
            _cipService.cancelStopServiceTask();
            ServiceActivity.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(final ComponentName name)
        {
            // Only the flag is cleared; _cipService keeps its reference, but getTcpClient returns
            // null from now on.
            _cipServiceBound = false;
        }
    }

    private class CustomOnServiceStatusChanged implements OnServiceStatusChanged
    {
        @Override
        public void onServiceStatusChanged(final EnumConstants.SERVICE_STATUS serviceStatus)
        {
            // Runs on the UI thread, and the demo check is read there at display time.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!getPreferences().isDemo())
                    {
                        showAppStatus(serviceStatus);
                    }
                }
            });
        }
    }
}
