/*
 * Callback that receives the CarDataHolder the user picked.
 */
package com.pelritec.core.android.interfaces;

import com.pelritec.core.android.holder.car.CarDataHolder;

public interface OnCarSelected
{
    void onCarSelected(CarDataHolder holder);
}
