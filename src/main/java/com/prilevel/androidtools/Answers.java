/*
 * Thin wrappers that send Firebase Analytics events, each skipped entirely while Environment.DEBUG
 * is true. logLogin builds its own bundle holding one success flag, while the other two pass the
 * caller's event name or bundle through unchanged.
 */
package com.prilevel.androidtools;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Answers {

	//
	// User login events
	//
	public static void logLogin(Context context, boolean success) {
		if (!Environment.DEBUG) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("success", success);
			FirebaseAnalytics.getInstance(context).logEvent("login", bundle);
		}
	}

	//
	// When a particular content is viewed
	//
	public static void logContentView(Context context, Bundle bundle) {
		if (!Environment.DEBUG) {
			FirebaseAnalytics.getInstance(context).logEvent("contentView", bundle);
		}
	}

	//
	// Log custom event
	//
	public static void logCustom(Context context, String event, Bundle bundle) {
		if (!Environment.DEBUG) {
			FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
		}
	}
}
