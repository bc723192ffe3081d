/*
 * Reads and writes typed values in the app's default SharedPreferences. It also stores the OAuth
 * Token as a JSON string under OAUTH_TOKEN, so the token survives restarts.
 */
package com.prilevel.androidtools.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prilevel.androidtools.oauth2.Token;

public class PreferencesController {
    public static String OAUTH_TOKEN = "oauth_token";

    private SharedPreferences _preferences;
    private Context _context;

    public Context getContext() {
        return _context;
    }

    public void setPreferences(SharedPreferences preferences) {
        _preferences = preferences;
    }

    public PreferencesController(Context context) {
        _context = context;
        // setPreferences can later replace this store, after which every getter and setter uses
        // the new one.
        _preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences get() {
        return _preferences;
    }

    public void setEditorValue(String name, int value) {
        SharedPreferences.Editor editor = _preferences.edit();
        editor.putInt(name, value);
        // commit writes to disk before returning, and its success flag is not passed back to the
        // caller.
        editor.commit();
    }

    public void setEditorValue(String name, long value) {
        SharedPreferences.Editor editor = _preferences.edit();
        editor.putLong(name, value);
        editor.commit();
    }

    public void setEditorValue(String name, String value) {
        SharedPreferences.Editor editor = _preferences.edit();
        editor.putString(name, value);
        editor.commit();
    }

    public void setEditorValue(String name, boolean value) {
        SharedPreferences.Editor editor = _preferences.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    public String getEditorValue(String name, String def) {
        return _preferences.getString(name, def);
    }

    /**
     * The overload is chosen by the default's static type: getEditorValue(key, 0L) reaches
     * getLong, while getEditorValue(key, 0) reaches getInt. Reading a key stored with another type
     * throws ClassCastException.
     */
    public Long getEditorValue(String name, long def) {
        return _preferences.getLong(name, def);
    }

    public int getEditorValue(String name, int def) {
        return _preferences.getInt(name, def);
    }

    public boolean getEditorValue(String name, boolean def) {
        return _preferences.getBoolean(name, def);
    }

    public void removePreference(String name) {
        SharedPreferences.Editor edit = _preferences.edit();
        edit.remove(name);
        // Unlike the setters, removal uses apply, which updates memory at once and writes to disk
        // in the background.
        edit.apply();
    }

    public void setOAuthToken(Token token) {
        // The token must be non-null, because toJson is called on it directly.
        setEditorValue(OAUTH_TOKEN, token.toJson());
    }

    public Token getOAuthToken() {
        String value = getEditorValue(OAUTH_TOKEN, null);
        // A null default marks an absent key, so a token that was never stored yields null rather
        // than a parsed object.
        return (value != null) ? Token.fromJson(value) : null;
    }
}
