/*
 * Holds the integer result codes of the server protocol and turns some of them into user-visible
 * text. showErrorMessage resolves a code through getErrorMessage and shows the string as a long
 * Toast, and CRITICAL is a fixed list of six of the codes.
 */
package com.pelritec.core.network.protocol;

import android.content.Context;
import android.widget.Toast;

import com.pelritec.core.R;

import java.util.Arrays;
import java.util.List;

public class ErrorCodes
{
    public static final int NO_ERROR = 0;
    public static final int UNKNOWN_ERROR = -1;
    public static final int WRONG_SESSION_ID = 1;
    public static final int REQUEST_ERROR = 2;
    public static final int WRONG_USER_OR_PASS = 3;
    public static final int USER_IS_BLOCKED = 4;
    public static final int WRONG_OLD_PASSWORD = 5;
    public static final int WEAK_NEW_PASSWORD = 6;
    public static final int EMPTY_VEHICLE_LIST = 7;
    public static final int DEVICE_ALREADY_ASSIGNED = 8;
    public static final int DEVICE_DOES_NOT_EXIST = 9;
    public static final int DEALER_CLIENT_NOT_REGISTERED = 10;
    public static final int VERSION_TOO_OLD = 11;
    public static final int VEHICLE_NOT_FOUND = 12;

    /**
     * Arrays.asList returns a fixed-size list, so add or remove on CRITICAL throws
     * UnsupportedOperationException, while contains works for lookups.
     */
    public static final List<Integer> CRITICAL = Arrays.asList(WRONG_SESSION_ID, REQUEST_ERROR, WRONG_USER_OR_PASS, USER_IS_BLOCKED, EMPTY_VEHICLE_LIST, VERSION_TOO_OLD);

    /**
     * Needs a Context to resolve string resources; any code passed in, NO_ERROR included, produces
     * a toast.
     */
    public static void showErrorMessage(Context context, int errorCode)
    {
        Toast.makeText(context, getErrorMessage(context, errorCode), Toast.LENGTH_LONG).show();
    }

    private static String getErrorMessage(Context context, int errorCode)
    {
        switch (errorCode)
        {
            case WRONG_OLD_PASSWORD:
                return context.getString(R.string.error_wrong_old_password);
            case WEAK_NEW_PASSWORD:
                return context.getString(R.string.error_weak_new_password);
            case EMPTY_VEHICLE_LIST:
                return context.getString(R.string.error_empty_vehicle_list);
            case DEVICE_ALREADY_ASSIGNED:
                return context.getString(R.string.error_device_already_assigned);
            case DEVICE_DOES_NOT_EXIST:
            case DEALER_CLIENT_NOT_REGISTERED:
                // Both codes share one format string with the code itself inserted, e.g. 10 for an
                // unregistered dealer client.
                return context.getString(R.string.error_device_does_not_exist, errorCode);
            // Every code without its own case lands here, including NO_ERROR, UNKNOWN_ERROR and
            // five of the six CRITICAL codes.
            default:
                return context.getString(R.string.error_unknown);
        }
    }
}
