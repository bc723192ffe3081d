/*
 * Request with id 44 whose payload is only the car id, written as an int before the base class
 * prepends the header.
 */
package com.pelritec.core.network.protocol.requests;

import com.pelritec.core.network.protocol.requests.interfaces.CarDataRequest;

public class CarDataUpdateRequest extends AbstractRequest implements CarDataRequest {

    public static final int REQUEST_ID = 44;

    private int _carId;

    public CarDataUpdateRequest(int carID) {
        _carId = carID;
    }

    @Override
    public int getCarId() {
        return _carId;
    }

    @Override
    public byte[] makeRequest(int sequence) {
        // The payload must be added before super.makeRequest, which wraps it.
        this.add(_carId);

        return super.makeRequest(sequence);
    }

    @Override
    public int getId() {
        return REQUEST_ID;
    }
}
