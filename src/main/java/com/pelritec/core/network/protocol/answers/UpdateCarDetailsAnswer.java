package com.pelritec.core.network.protocol.answers;

import android.content.Context;

import com.pelritec.core.android.interfaces.CarData;
import com.pelritec.core.network.protocol.requests.UpdateCarDetailsRequest;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import java.io.DataInputStream;

class UpdateCarDetailsAnswer extends Response<UpdateCarDetailsRequest> {

    UpdateCarDetailsAnswer(Context context) {
        super(context);
    }

    @Override
    public SocketClientInterfaces.Answer<CarData> parseResponse(DataInputStream in,
            UpdateCarDetailsRequest request) throws NullPointerException {
        // Nothing is read from the stream. The requested details are copied onto the car only on
        // result code 0, and the answer carries the request's car id.
        if (_responseResult == 0) request.getCar().setCarDetails(request.getCarDetails());
        return new SocketClientInterfaces.Answer<>(_responseResult, getCarData(request));
    }
}
