/*
 * Exposes the numeric id of one car to code that refers to it.
 */
package com.pelritec.core.android.interfaces;

public interface CarData
{
    int getCarId();
}
