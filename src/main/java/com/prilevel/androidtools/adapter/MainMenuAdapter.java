/*
 * Abstract BaseAdapter type the activity keeps as its menu adapter.
 */
package com.prilevel.androidtools.adapter;

import android.widget.BaseAdapter;

public abstract class MainMenuAdapter extends BaseAdapter {
}
