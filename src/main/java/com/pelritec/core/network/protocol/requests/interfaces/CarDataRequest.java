/*
 * A request that also exposes the integer id of a car.
 */
package com.pelritec.core.network.protocol.requests.interfaces;

public interface CarDataRequest extends Request{
    int getCarId();
}
