/*
 * Request with id 28 with the same layout as the trip points request: three ints, then the UTC
 * offset as a short.
 */
package com.pelritec.core.network.protocol.requests;

import com.pelritec.core.network.protocol.requests.interfaces.CarDataRequest;

public class TripReportRequest
	extends AbstractRequest
	implements CarDataRequest
{

    public static final int REQUEST_ID = 28;

    private int _carId;
    private int _begin;
    private int _end;
    private int _utcDiff;

    public TripReportRequest(int carId, int begin, int end, int utcDiff) {
        _carId = carId;
        _begin = begin;
        _end = end;
        _utcDiff = utcDiff;
    }

    @Override
    public int getCarId()
    {
        return _carId;
    }

    @Override
    public byte[] makeRequest(int sequence) {

        add(_carId);
        add(_begin);
        add(_end);
        // Narrowing to short drops the high bits, so an offset of 40000 would be sent as -25536.
        add((short) _utcDiff);

        return super.makeRequest(sequence);
    }

    @Override
    public int getId() {
        return REQUEST_ID;
    }
}
