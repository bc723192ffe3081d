/*
 * Application subclass that installs shared singletons: the static block runs once when the class
 * loads, before any instance exists, while onCreate adds the database service, which is given this
 * application instance.
 */
package com.pelritec.core;

import com.pelritec.core.android.controller.FragmentController;
import com.pelritec.core.android.service.FirebaseDatabaseService;
import com.pelritec.core.tools.Functions;
import com.prilevel.androidtools.App;
import com.prilevel.androidtools.Environment;
import com.prilevel.androidtools.helper.DrawableHelper;
import com.prilevel.androidtools.tools.JsonBuilders;

public class CIPApp extends App {
    static {
        Environment.DEBUG = false;
        Functions.setInstance();
        FragmentController.setInstance();
        DrawableHelper.setInstance(new DrawableHelper());
        JsonBuilders.setInstance(new JsonBuilders());
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate, so the base application setup is done first.
        FirebaseDatabaseService.setInstance (this);
    }
    
}
