/*
 * Writes log lines into Crashlytics as "type/prefix message"; for example, i("Net", "ok") records
 * "I/Net ok". Throwables are recorded as non-fatal exceptions and also printed. Error, info and
 * warning lines are always recorded, while debug lines are kept only when Environment.DEBUG or the
 * setDebugger flag is on.
 */
package com.prilevel.androidtools;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Logger {

	private static boolean _isDebugger = false;

	public static void setDebugger(boolean isDebugger) {
		_isDebugger = isDebugger;
	}

	public static void e(Throwable e) {
		FirebaseCrashlytics.getInstance().recordException(e);
		e.printStackTrace();
	}

	public static void e(String prefix, String message) {
		log("E", prefix, message);
	}

	public static void i(String prefix, String message) {
		log("I", prefix, message);
	}

	public static void w(String prefix, String message) {
		log("W", prefix, message);
	}

	public static void d(String prefix, String message) {
		if (Environment.DEBUG || _isDebugger) log("D", prefix, message);
	}

	private static void log(String type, String prefix, String message) {
		FirebaseCrashlytics.getInstance().log(String.format("%s/%s %s", type, prefix, message));
	}
}
