/*
 * Answers a real-time configuration request without reading any payload, pairing the result code
 * with what getCarData in Response builds from the request.
 */
package com.pelritec.core.network.protocol.answers;

import android.content.Context;

import com.pelritec.core.android.interfaces.CarData;
import com.pelritec.core.network.protocol.requests.interfaces.CarDataRequest;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import java.io.DataInputStream;

class ConfigRealTimeAnswer extends Response<CarDataRequest>
{

    ConfigRealTimeAnswer(Context context)
    {
        super(context);
    }

    @Override
    public SocketClientInterfaces.Answer<CarData> parseResponse(DataInputStream stream, CarDataRequest request) throws NullPointerException
    {
        // Only NullPointerException is declared, since nothing is read from the stream.
        return new SocketClientInterfaces.Answer<>(_responseResult, getCarData(request));
    }
}
