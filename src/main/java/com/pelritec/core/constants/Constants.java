/*
 * Integer codes and one string shared across the app, extending the library Constants so callers
 * reach both through one class. The codes form groups: request ids, result and event masks,
 * telemetry masks and event codes.
 */
package com.pelritec.core.constants;

public class Constants extends com.prilevel.androidtools.constants.Constants {

	/**
	 * Has the same value as EVENT_CAR_UNLOCKED (-1), so a bare -1 does not say which one is meant.
	 */
	public static final int ON_SOCKET_STOP = -1;

	/**
	 * Request ids are unique among themselves but not listed in numeric order; check every
	 * existing value before adding one.
	 */
	public static final int REAL_TIME_REQUEST_ID = 0x00;
	public static final int LOGOUT_REQUEST_ID = 0x02;
	public static final int PING_REQUEST_ID = 0x0C;
	public static final int CONFIG_REAL_TIME_DATA_REQUEST_ID = 0x0E;
	public static final int EVENT_HISTORY_REQUEST_ID = 0x10;
	/**
	 * CAR_EVENT_MASK shares 0x10 with EVENT_HISTORY_REQUEST_ID, so masks and request ids cannot
	 * share one switch; both masks are single bits, 0x10 and 0x08.
	 */
	public static final int CAR_EVENT_MASK = 0x10;
	public static final int COMMAND_RESULT_MASK = 0x08;
	public static final int VEHICLE_DATA_REQUEST_ID = 0x15;
	public static final int CONTROL_BTN_EXTRA_REQUEST_ID = 0x11;
	public static final int CAR_LIST_REQUEST_ID = 0x2D;
	public static final int SEARCH_CAR_LIST_REQUEST_ID = 0x2E;
	public static final int FUEL_HISTORY_REQUEST_ID = 0x22;
	public static final int TRIP_REPORT_REQUEST = 0x1C;
	public static final int TRIP_POINTS_REQUEST = 0x20;
	public static final int CHECK_IMEI_REQUEST_ID = 0x24;
	public static final int REGISTER_REQUEST_ID = 0x25;
	public static final int CAR_DETAILS_REQUEST = 0x26;
	public static final int UPDATE_CAR_DETAILS_REQUEST = 0x27;
	public static final int LOGIN_REQUEST_ID = 0x28;
	public static final int UPDATE_USER_DETAILS_REQUEST_ID = 0x2A;
	public static final int VEHICLE_DATA_UPDATE_REQUEST_ID = 0x2C;
	public static final int REMIND_SESSION_ID_REQUEST_ID = 0x2B;
	public static final int UPDATE_FIREBASE_TOKEN_REQUEST = 0x1E;

	/**
	 * Single-bit masks that combine with OR, for example positions plus states is 0x01 | 0x04 =
	 * 0x05; fuel uses 0x20, skipping 0x08 and 0x10.
	 */
	public static final int TELEMDATA_POS_MASK = 0x01;
	public static final int TELEMDATA_SENSORS_MASK = 0x02;
	public static final int TELEMDATA_STATES_MASK = 0x04;
	public static final int TELEMDATA_FUEL_MASK = 0x20;

	/**
	 * Event codes run consecutively from 0 to 7, with EVENT_CAR_UNLOCKED outside that run at -1.
	 */
	public static final int EVENT_CONNECTION_LOST = 0x00;
	public static final int EVENT_CONNECTION_ESTABLISHED = 0x01;
	public static final int EVENT_ALARM_ACTIVATED = 0x02;
	public static final int EVENT_LOW_BATTERY = 0x03;
	public static final int EVENT_SPEED_CAMERA = 0x04;
	public static final int EVENT_ALARM_DEACTIVATED = 0x05;
	public static final int EVENT_ENGINE_BLOCKED = 0x06;
	public static final int EVENT_ENGINE_UNBLOCKED = 0x07;
	public static final int EVENT_CAR_UNLOCKED = -0x01;

	public static final String ANSWER_EVENT_CONTENT_TYPE_ON_CLICK = "onClick";
}
