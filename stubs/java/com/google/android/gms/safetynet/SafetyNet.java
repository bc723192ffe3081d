/*
 * Stand-in for SafetyNet of Google Play services' SafetyNet library (play-services-safetynet).
 * Only the members the project calls. It talks to no server and to no Google Play services app.
 */
package com.google.android.gms.safetynet;

import android.app.Activity;
import android.content.Context;

public final class SafetyNet {

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient(activity);
    }

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient(context);
    }
}
