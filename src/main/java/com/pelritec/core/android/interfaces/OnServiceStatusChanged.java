/*
 * Callback that is told the new service status value.
 */
package com.pelritec.core.android.interfaces;

import com.pelritec.core.constants.EnumConstants;

public interface OnServiceStatusChanged
{
    void onServiceStatusChanged(EnumConstants.SERVICE_STATUS status);
}
