/*
 * Holds one shared MainDBAdapter: getInstance returns null until setInstance builds one from a
 * Context, and each later setInstance call replaces it.
 */
package com.pelritec.core.db;

import android.content.Context;

public class MainDBAdapter extends MasterDBAdapter {

    private static MainDBAdapter _instance;

    public static MainDBAdapter getInstance() {
        return _instance;
    }

    public static void setInstance(Context ctx) {
        _instance = new MainDBAdapter(ctx);
    }

    private MainDBAdapter(Context ctx) {
        super(ctx);
    }

}
