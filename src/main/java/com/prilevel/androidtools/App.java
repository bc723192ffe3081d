/*
 * Application setup for locale and crash reporting. attachBaseContext wraps the incoming context
 * with the language change before attaching it, then installs MultiDex. onCreate turns Crashlytics
 * collection off when Environment.DEBUG is set and records the flag as a custom key.
 */
package com.prilevel.androidtools;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.prilevel.androidtools.tools.Functions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		crashlytics.setCrashlyticsCollectionEnabled(!Environment.DEBUG);
		crashlytics.setCustomKey("debug", Environment.DEBUG);
	}

	@Override
	protected void attachBaseContext(Context newContext) {
		super.attachBaseContext(Functions.getInstance().changeLanguage(newContext));
		MultiDex.install(this);
	}
}
