/*
 * Logs a button click as a custom "click" analytics event, with the action name under the
 * "onClick" key.
 */
package com.pelritec.core;

import android.content.Context;
import android.os.Bundle;

public class Answers extends com.prilevel.androidtools.Answers {
    public static void logClickAction(Context context, String action) {
        Bundle params = new Bundle();
        params.putString("onClick", action);
        logCustom(context, "click", params);
    }
}
