/*
 * Keeps per-car settings in a preferences file of its own, named from the logged-in username and
 * the car id, so each car of each user gets separate values. The constructor first lets the base
 * class open its preferences so the username can be read, then swaps in the per-car file, so every
 * getter and setter here acts on that car's file. It holds feature toggles, the fuel history
 * window and two event timestamps.
 */
package com.pelritec.core.android.controller.preferences;

import android.content.Context;

import com.pelritec.core.constants.EnumConstants;

import java.util.Locale;

public class CarPreferencesController extends PreferencesController {
    public String getPreferencesCarId() {
        return _preferencesCarId;
    }

    private final String _preferencesCarId;

    public CarPreferencesController(Context context, int carId) {
        super(context);
        // The username comes from the base preferences, so this must run before setPreferences.
        // When nobody is logged in the name is empty, and car 7 uses the file "-7".
        _preferencesCarId = getPreferencesCarId(getUsername(), carId);
        setPreferences(context.getSharedPreferences(_preferencesCarId, Context.MODE_PRIVATE));
    }

    //Key methods group
    private static final String EVENTS_LAST_SEEN = "events_last_seen";
    private static final String EVENTS_RECEIVED_AT = "events_received_at";

    //Getters methods group
    public boolean isEnableUnlock() {
        return getEditorValue("enableUnlockPref", false);
    }

    public boolean isEnableEngineBlocking() {
        return getEditorValue("enableEngineBlockingPref", false);
    }

    public boolean isEnableBlinkLights() {
        return getEditorValue("enableBlinkLightsPref", false);
    }

    public boolean isEnableUnlockAlert() {
        return getEditorValue("enableUnlockAlertPref", false);
    }

    public boolean isFuelMoreInfo() {
        return getEditorValue("fuelMoreInfoPref", true);
    }

    public boolean isEnableVirtualAlarm() {
        return getEditorValue("enableVirtualAlarmPref", false);
    }

    public long getLastSeenEvent() {
        return getEditorValue(EVENTS_LAST_SEEN, 0L);
    }

    public long getEventsReceiveAt() {
        //Default 90 days
        long defReceiveAt = System.currentTimeMillis() - EnumConstants.HISTORY_LIMIT.DAYS_90.getValue();
        // The stored time is never allowed to fall before the start of the 90-day window. A
        // missing value yields the window start, and a stored value older than it is raised to it.
        long loaded = getEditorValue(EVENTS_RECEIVED_AT, defReceiveAt);
        return loaded < defReceiveAt ? defReceiveAt : loaded;
    }

    public long getFuelHistoryLimit() {
        String value = getEditorValue("fuelHistoryPref", EnumConstants.HISTORY_LIMIT.DAYS_90.name());
        // valueOf throws IllegalArgumentException if the stored text is not the name of a
        // HISTORY_LIMIT constant.
        return EnumConstants.HISTORY_LIMIT.valueOf(value).getValue();
    }

    //Setters methods group
    public void setEnableUnlock(boolean value) {
        setEditorValue("enableUnlockPref", value);
    }

    public void setEnableEngineBlocking(boolean value) {
        setEditorValue("enableEngineBlockingPref", value);
    }

    public void setEnableBlinkLights(boolean value) {
        setEditorValue("enableBlinkLightsPref", value);
    }

    public void setEnableUnlockAlert(boolean value) {
        setEditorValue("enableUnlockAlertPref", value);
    }

    public void setEnableVirtualAlarm(boolean value) {
        setEditorValue("enableVirtualAlarmPref", value);
    }

    public void setLastSeenEvent(long lastSeen) {
        // Only moves forward: a time equal to or before the stored one is ignored, so the marker
        // never goes back.
        if (getLastSeenEvent() < lastSeen) {
            setEditorValue(EVENTS_LAST_SEEN, lastSeen);
        }
    }

    public void setEventsReceivedAt(long receiveAt) {
        setEditorValue(EVENTS_RECEIVED_AT, receiveAt);
    }

    private String getPreferencesCarId(String username, int carId) {
        // Without this a null name would be formatted as the text "null" and give a different file
        // name.
        username = username == null ? "" : username;
        return String.format(Locale.US, "%s-%d", username, carId);
    }
}
