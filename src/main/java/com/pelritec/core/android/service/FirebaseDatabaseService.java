/*
 * Mirrors a user's display preferences through Firebase Realtime Database: a node under "users"
 * named after the username's hash is watched, and each incoming child overwrites the matching
 * local preference when it differs, while write pushes values up. setInstance creates the
 * singleton, which opens the node at once for a logged-in user. open switches nodes by first
 * detaching the listener from the old one.
 */
package com.pelritec.core.android.service;

import android.content.Context;

import com.pelritec.core.android.controller.preferences.PreferencesController;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class FirebaseDatabaseService
{
  /**
   * Stays null until setInstance is called.
   */
  private static FirebaseDatabaseService _instance;

  private DatabaseReference _db;
  private PreferencesController _preferences;
  /**
   * Added, changed and moved children all sync; removals are ignored, so a deleted remote key
   * leaves the local value in place.
   */
  private ChildEventListener _childEventListener = new ChildEventListener()
  {
    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s)
    {
      sync(dataSnapshot);
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s)
    {
      sync(dataSnapshot);
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot)
    {
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s)
    {
      sync(dataSnapshot);
    }

    private void sync(DataSnapshot dataSnapshot)
    {
      String key = dataSnapshot.getKey();
      Object object = dataSnapshot.getValue();
      if (key != null && object != null)
        syncValue(key, object);
    }

    @Override
    public void onCancelled(DatabaseError databaseError)
    {

    }
  };

  static
  {
    // Offline persistence has to be enabled before the database is otherwise used; the static
    // block runs when the class loads, before any reference is obtained.
    FirebaseDatabase.getInstance().setPersistenceEnabled(true);
  }

  public static FirebaseDatabaseService getInstance()
  {
    return _instance;
  }

  public static void setInstance(Context context)
  {
    _instance = new FirebaseDatabaseService(context);
  }

  private FirebaseDatabaseService(Context context)
  {
    _preferences = new PreferencesController(context);
    if (_preferences.isLoggedIn())
      open(_preferences.getUsername());
  }

  public void open(String key)
  {
    if (_db != null)
      close();

    // The child name is String.valueOf of the key's hashCode, so the username itself is not used
    // as the node name.
    _db = FirebaseDatabase.getInstance().getReference("users")
      .child(String.valueOf(key.hashCode())).getRef();
    _db.addChildEventListener(_childEventListener);
    // keepSynced keeps the local cache of this node current even while no query reads it.
    _db.keepSynced(true);
  }

  public void close()
  {
    if (_db != null)
    {
      _db.removeEventListener(_childEventListener);
      _db = null;
    }
  }

  public void write(String key, String value)
  {
    setValue(key, value);
  }

  public void write(String key, int value)
  {
    setValue(key, value);
  }

  private void setValue(String key, Object value)
  {
    // Writes made while no node is open are dropped.
    if (_db != null)
      _db.child(key).setValue(value);
  }

  private void syncValue(String key, Object value)
  {
    switch (key)
    {
      case "measureSystemPref":
        updatePreferences(key, value, _preferences.getMeasureSystem());
        break;
      case "dateFormatPref":
        updatePreferences(key, value, _preferences.getDateFormat());
        break;
      case "timeFormatPref":
        updatePreferences(key, value, _preferences.getTimeFormat());
        break;
      case "speedLimitPref":
        // Whole numbers arrive from Firebase as Long, so the value is unboxed as long before
        // narrowing to int.
        int speedLimit = (int) ((long) value);
        if (_preferences.getSpeedLimit() != speedLimit)
          _preferences.setSpeedLimit(speedLimit);
        break;
      case "mapTypePref":
        updatePreferences(key, value, _preferences.getMapType());
        break;
      case "eventHistoryPref":
        updatePreferences(key, value, _preferences.getEventHistory());
        break;
    }
  }

  /**
   * Writes the remote string under the same key only when it differs from the local value,
   * skipping redundant preference writes.
   */
  private void updatePreferences(String key, Object value, String fromPreferences)
  {
    String newValue = (String) value;
    if (!fromPreferences.equals(newValue))
      _preferences.setEditorValue(key, newValue);
  }
}
