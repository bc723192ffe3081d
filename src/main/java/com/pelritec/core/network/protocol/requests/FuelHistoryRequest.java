/*
 * Request with id 34 carrying the car id and a begin and end bound, each as an int.
 */
package com.pelritec.core.network.protocol.requests;

import com.pelritec.core.network.protocol.requests.interfaces.CarDataRequest;

public class FuelHistoryRequest
	extends AbstractRequest
	implements CarDataRequest
{

    public static final int REQUEST_ID = 34;

    private int _carId;
    private int _begin;
    private int _end;

    public FuelHistoryRequest(int carId, int begin, int end) {
        _carId = carId;
        _begin = begin;
        _end = end;
    }

    @Override
    public int getCarId()
    {
        return _carId;
    }

    @Override
    public byte[] makeRequest(int sequence) {

        add(_carId);
        // Begin must be added before end; the fields carry no tags, so only their position tells
        // them apart.
        add(_begin);
        add(_end);

        return super.makeRequest(sequence);
    }

    @Override
    public int getId() {
        return REQUEST_ID;
    }
}
