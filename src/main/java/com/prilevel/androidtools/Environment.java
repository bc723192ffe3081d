/*
 * Global debug switch read by analytics, crash reporting and logging; it is false until something
 * assigns it.
 */
package com.prilevel.androidtools;

public class Environment {
	public static boolean DEBUG;
}
