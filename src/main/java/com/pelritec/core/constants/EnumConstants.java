/*
 * Enumerations for screens, dialog modes, service states, map types, colors, command ids,
 * notification channels and history periods. FRAGMENT, DIALOG_MODE and NOTIFICATION_CHANNEL
 * implement library interfaces, so library code can work with these app-defined values.
 * NOTIFICATION_CHANNEL and HISTORY_LIMIT carry data set through their constructors.
 */
package com.pelritec.core.constants;

import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;

import com.pelritec.core.R;

public class EnumConstants {

	public enum FRAGMENT implements com.prilevel.androidtools.interfaces.FRAGMENT {
		MENU,
		CAR_INFO,
		EVENT_HISTORY,
		CAR_ON_MAP,
		CARS_ON_MAP,
		SETTINGS,
		CAR_SETTINGS,
		TRIP_LIST,
		TRIP_ON_MAP,
		REGISTRATION_IMEI,
		REGISTRATION_CAR_DATA,
		REGISTRATION_USER_DATA,
		EDIT_CAR_DATA,
		EDIT_USER_DATA
	}

	public enum DIALOG_MODE implements com.prilevel.androidtools.interfaces.DIALOG_MODE {
		UNKNOWN, SIMPLE_WARNING, SIMPLE_CONFIRM, CAR_FILTER, PROGRESS
	}

	public enum SERVICE_STATUS {UNKNOWN, DONE, CONNECTING}

	public enum MAP_TYPE {NONE, NORMAL, SATELLITE, TERRAIN, HYBRID}

	public enum COLOR {
		CL_BLACK,
		CL_BLUE,
		CL_BROWN,
		CL_GRAY,
		CL_GREEN,
		CL_YELLOW,
		CL_ORANGE,
		CL_RED,
		CL_VIOLET,
		CL_WHITE,
		CL_MULTI
	}

	public enum CMD_ID {
		EXTRA,
		EXTRA2,
		ENABLE_VIRTUAL_ALARM,
		BLINK_LIGHTS,
		ACTIVE_PROTECTION,
		ACTIVE_VIRTUAL_ALARM,
		ENABLE_BLINK_LIGHTS,
		ENABLE_ENGINE_BLOCKING,
		ENABLE_UNLOCK,
		ENABLE_UNLOCK_ALERT
	}

	public enum NOTIFICATION_CHANNEL implements com.prilevel.androidtools.interfaces.NOTIFICATION_CHANNEL {
		/**
		 * SERVICE_MIN passes -1 as sound only to reach the three-argument constructor and lower
		 * its priority; USER keeps both defaults; the others set a raw sound and keep default
		 * priority.
		 */
		SERVICE_MIN(R.string.notification_service_min, -1, NotificationCompat.PRIORITY_MIN),
		USER(R.string.notification_service_user),
		BATTERY_LOW(R.string.notification_service_battery_low, R.raw.battery_low),
		ALARMS(R.string.notification_service_car_alarm, R.raw.car_alarm),
		OTHER(R.string.notification_service_other, R.raw.other);

		/**
		 * Defaults apply when a shorter constructor is used: -1 means no sound resource was given,
		 * and priority stays PRIORITY_DEFAULT.
		 */
		private int _sound = -1;
		private int _priority = NotificationCompat.PRIORITY_DEFAULT;
		private int _titleResId;

		@Override
		public int getTitleResId() {
			return _titleResId;
		}

		NOTIFICATION_CHANNEL(int titleResId) {
			_titleResId = titleResId;
		}

		NOTIFICATION_CHANNEL(int titleResId, int sound) {
			_titleResId = titleResId;
			_sound = sound;
		}

		NOTIFICATION_CHANNEL(int titleResId, int sound, int priority) {
			_titleResId = titleResId;
			_sound = sound;
			_priority = priority;
		}

		@Override
		public int getSound() {
			return _sound;
		}

		@Override
		public int getPriority() {
			return _priority;
		}

		@Override
		public int getId() {
			// Ids start at 1, so SERVICE_MIN is 1 and OTHER is 5; inserting or reordering
			// constants shifts every later id.
			return ordinal() + 1;
		}
	}

	public enum HISTORY_LIMIT {
		/**
		 * Values are milliseconds, with 86,400,000 per day, so DAYS_7 is 604,800,000. The day is a
		 * long: 86400000 * 30 = 2,592,000,000 exceeds the int maximum of 2,147,483,647.
		 */
		DAYS_7(DateUtils.DAY_IN_MILLIS * 7), DAYS_14(DateUtils.DAY_IN_MILLIS * 14), DAYS_30(DateUtils.DAY_IN_MILLIS * 30), DAYS_90(DateUtils.DAY_IN_MILLIS * 90);

		private long _value;

		HISTORY_LIMIT(long value) {
			_value = value;
		}

		public long getValue() {
			return _value;
		}
	}

}
