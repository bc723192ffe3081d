package com.pelritec.core.android.helper;

import android.view.View;

import com.pelritec.core.R;
import com.pelritec.core.android.activity.ControllerActivity;
import com.prilevel.androidtools.controller.AnimationController;

/** Zeigt oder versteckt die Fahrzeugauswahl */
public class SelectCarHelper
{
    private View _layoutSelectCar;

    /**
     * Konstruktor mit Activity
     * @param activity
     *        Activity
     */
    public SelectCarHelper(ControllerActivity activity)
    {
        // Null when the activity's layout lacks this view. show and hide then do nothing.
        _layoutSelectCar = activity.findViewById(R.id.spinnerSelectCar);
    }

    /** Zeigt das Element an */
    public void show()
    {
        if (_layoutSelectCar != null) {
            AnimationController.showInstant(_layoutSelectCar, R.anim.enter_top);
        }
    }

    /** Versteckt das Element */
    public void hide()
    {
        if (_layoutSelectCar != null) {
            AnimationController.hideInstant(_layoutSelectCar, R.anim.exit_top_fast);
        }
    }
}
