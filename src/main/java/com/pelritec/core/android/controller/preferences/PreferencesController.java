/*
 * Reads and writes the app-wide settings and session state kept in the base controller's shared
 * preferences. Login writes the username, session id, user details and logged-in flag in one
 * commit, and deleteSessionData removes them again. getUsername returns the stored name only while
 * the logged-in flag is set, and the per-car and per-user subclasses rely on that name to pick
 * their own files. The active car id is not kept here but delegated to a per-user controller.
 */
package com.pelritec.core.android.controller.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelritec.core.R;
import com.pelritec.core.android.helper.MeasureSystemHelper;
import com.pelritec.core.android.holder.UserDetailsHolder;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.network.protocol.answers.LoginAnswer;
import com.pelritec.core.tools.Functions;
import com.prilevel.androidtools.tools.JsonBuilders;

import java.util.Locale;

public class PreferencesController extends com.prilevel.androidtools.controller.PreferencesController {
    public static final String SESSION_ID = "session_id";
    public static final String FIREBASE_TOKEN = "firebase_token";
    public static final String USERNAME = "user_username";
    public static final String DEMO = "demo";

    public static final String USER_DETAILS = "user_details";
    public static final String LOGGED_IN = "logged_in";

    public PreferencesController(Context context) {
        super(context);
    }

    //Getters methods group

    public String getSessionId() {
        String result = getEditorValue(SESSION_ID, null);
        // An empty stored id is reported as null, so callers only need a null check.
        if (!TextUtils.isEmpty(result)) {
            return result;
        } else {
            return null;
        }
    }

    public String getUsername() {
        // After logout the name may still be stored (see deleteSessionData), but it is hidden here
        // and an empty string is returned.
        return isLoggedIn() ? getEditorValue(USERNAME, "") : "";
    }

    public boolean isLoggedIn() {
        return getEditorValue(LOGGED_IN, false);
    }

    public boolean isDemo() {
        return getEditorValue(DEMO, false);
    }

    public String getFirebaseToken() {
        return getEditorValue(FIREBASE_TOKEN, "");
    }

    public UserDetailsHolder getUserDetails() {
        // With nothing stored, the text "{}" is parsed instead.
        return JsonBuilders.getInstance().getAdapter().fromJson(getEditorValue(USER_DETAILS, "{}"), UserDetailsHolder.class);
    }

    public String getMeasureSystem() {
        return getEditorValue("measureSystemPref", "METRIC");
    }

    public int getSpeedLimit() {
        //Set default speed limit value for current measure system
        MeasureSystemHelper measureSystemHelper = new MeasureSystemHelper(getContext(), this);
        // The default is 100 passed through the measure-system helper and rounded, so it follows
        // the chosen unit system. The value is stored as a string and converted back, with the
        // same default given as the fallback.
        int limitDefVal = measureSystemHelper.getDistanceRounded(100);
        return Functions.getInstance().toInt(getEditorValue("speedLimitPref", String.valueOf(limitDefVal)), limitDefVal);
    }

    public long getLastSyncDate() {
        return getEditorValue("lastSyncDate", 0L);
    }

    public int getActiveCarId() {
        // Delegates to a controller opened on the per-user file, so each user keeps their own
        // active car.
        return new PrivatePreferencesController(getContext()).getActiveCarId();
    }

    public String getTimeFormat() {
        return getEditorValue("timeFormatPref", "HOURS_12");
    }

    public String getDateFormat() {
        return getEditorValue("dateFormatPref", "yyyy-MM-dd");
    }

    public String getMapType() {
        return getEditorValue("mapTypePref", "NORMAL");
    }

    public String getLocale() {
        String result = getEditorValue("language", null);
        if (result == null) {
            String defaultLanguage = Locale.getDefault().toString();
            // Uses the device locale, such as "fr_FR", only when it appears exactly in the
            // language_values array; otherwise it falls back to "en_US". The choice is saved, so
            // later calls keep it even if the device locale changes.
            String[] languagesCodes = getContext().getResources().getStringArray(R.array.language_values);
            result = "en_US";
            for (String currentLanguage : languagesCodes) {
                if (currentLanguage.equals(defaultLanguage)) {
                    result = currentLanguage;
                    break;
                }
            }
            this.setEditorValue("language", result);
        }
        return result;
    }

    //Setters methods group
    public void setLoggedIn(boolean loggedIn) {
        setEditorValue(LOGGED_IN, loggedIn);
    }

    public void setDemo(boolean demo) {
        setEditorValue(DEMO, demo);
    }

    public void setFirebaseToken(String token) {
        setEditorValue(FIREBASE_TOKEN, token);
    }

    public void setUserDetails(UserDetailsHolder userDetails) {
        setEditorValue(USER_DETAILS, JsonBuilders.getInstance().getAdapter().toJson(userDetails));
    }

    public void setSpeedLimit(int speedLimit) {
        setEditorValue("speedLimitPref", String.valueOf(speedLimit));
    }

    public void setLastSyncDate(long syncTime) {
        setEditorValue("lastSyncDate", syncTime);
    }

    public void setActiveCarId(int activeCarId) {
        new PrivatePreferencesController(getContext()).setActiveCarId(activeCarId);
    }

    public String getEventHistory() {
        return getEditorValue("eventHistoryPref", EnumConstants.HISTORY_LIMIT.DAYS_90.name());
    }

    public long getEventHistoryLimit() {
        String value = getEventHistory();
        // valueOf throws IllegalArgumentException if the stored name is not a HISTORY_LIMIT
        // constant.
        return EnumConstants.HISTORY_LIMIT.valueOf(value).getValue();
    }

    public void doLogin(String username, LoginAnswer.User user) {
        SharedPreferences.Editor prefs = get().edit();
        prefs.putString(PreferencesController.USERNAME, username);
        prefs.putString(SESSION_ID, user.getSessionId());
        prefs.putString(USER_DETAILS, JsonBuilders.getInstance().getAdapter().toJson(user.getUserDetails()));
        prefs.putBoolean(LOGGED_IN, true);
        // commit writes synchronously, so all four values are in place together before the method
        // returns.
        prefs.commit();
    }

    /**
     * The demo flag and every other setting survive; only the session entries and the push token
     * are removed.
     */
    public void deleteSessionData(boolean keepLastLoggedUser) {
        SharedPreferences.Editor prefs = get().edit();
        prefs.remove(USER_DETAILS);
        prefs.remove(SESSION_ID);
        prefs.remove(LOGGED_IN);
        prefs.remove(FIREBASE_TOKEN);
        //Delete last logged user
        if (!keepLastLoggedUser) {
            prefs.remove(USERNAME);
        }
        prefs.commit();
    }
}
