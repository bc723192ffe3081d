/*
 * Decides where the app opens. With no CarDataController instance yet, it shows the splash layout,
 * runs Functions initialization on a new thread after 300 ms, and routes on from the main thread.
 * If the instance exists, it routes at once. Demo or logged-out users go to LoginActivity, and
 * logged-in users go to MainActivity with the launching intent's extras; the splash then finishes.
 * An initialization error shows a toast and finishes without routing.
 */
package com.pelritec.core.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.pelritec.core.R;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.controller.preferences.PreferencesController;
import com.pelritec.core.tools.Functions;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends com.prilevel.androidtools.activity.ControllerActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A missing controller instance is treated as not yet initialized.
        if (CarDataController.getInstance() == null)
        {
            setContentView(R.layout.activity_splash);
            loadApp();
        }
        else
        {
            startActivity(getApplicationContext(), getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        setIntent(intent);
    }

    private void startActivity(final Context context, final Intent intent)
    {
        final PreferencesController preferencesController = new PreferencesController(context);
        Intent newIntent;

        // Demo sessions go to login too, even though ServiceActivity treats demo like a login.
        if (preferencesController.isDemo() || !preferencesController.isLoggedIn())
        {
            newIntent = new Intent(context, LoginActivity.class);
        }
        else
        {
            newIntent = new Intent(context, MainActivity.class);
            // Carries extras such as carId, which MainActivity reads to choose the active car.
            newIntent.putExtras(intent);
        }

        startActivity(newIntent);
        finish();
    }

    private void loadApp()
    {
        TextView splashStatusTextView = findViewById(R.id.textView1);

        splashStatusTextView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
        loadApp(getApplicationContext(), getIntent(), splashStatusTextView);
    }

    private void loadApp(final Context context, final Intent intent, final TextView splashStatus)
    {
        // defer makes initialize run at subscription time. Because the subscription is delayed
        // onto a new thread, initialization runs there rather than on the UI thread.
        Single
                // Run init.
                .defer(new Callable<SingleSource<?>>()
                {
                    @Override
                    public Single<?> call()
                    {
                        Functions.getInstance().initialize(context);
                        return Single.just(new Object());
                    }
                })
                // Delay 0.3 sec.
                .delaySubscription(300, TimeUnit.MILLISECONDS, Schedulers.newThread())
                // Observe on UI thread.
                .observeOn(AndroidSchedulers.mainThread())
                // Subscribe for result.
                .subscribe(new SingleObserver<Object>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onSuccess(Object o)
                    {
                        splashStatus.clearAnimation();
                        startActivity(context, intent);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        e.printStackTrace();
                        // The blink animation is not cleared here, since the activity finishes
                        // anyway.
                        Toast.makeText(context, context.getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }
}
