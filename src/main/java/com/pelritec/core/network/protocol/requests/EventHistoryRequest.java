/*
 * Request with id 16 sending the car id and two int bounds, begin then end.
 */
package com.pelritec.core.network.protocol.requests;

import com.pelritec.core.network.protocol.requests.interfaces.CarDataRequest;

public class EventHistoryRequest
	extends AbstractRequest
	implements CarDataRequest
{

    public static final int REQUEST_ID = 16;

    private int _carId;
    private int _begin;
    private int _end;

    public EventHistoryRequest(int carId, int begin, int end) {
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
        // The order car id, begin, end is the message layout; reordering these calls changes what
        // is sent.
        add(_begin);
        add(_end);

        return super.makeRequest(sequence);
    }

    @Override
    public int getId() {
        return REQUEST_ID;
    }
}
