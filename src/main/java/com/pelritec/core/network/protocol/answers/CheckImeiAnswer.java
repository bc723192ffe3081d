/*
 * Parses an IMEI check reply into a TvsIdHolder, reading a client id and then a dealer id, each a
 * four-byte int, only when the result is NO_ERROR.
 */
package com.pelritec.core.network.protocol.answers;

import android.content.Context;

import com.pelritec.core.android.holder.TvsIdHolder;
import com.pelritec.core.network.protocol.requests.interfaces.Request;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import java.io.DataInputStream;
import java.io.IOException;

import static com.pelritec.core.network.protocol.ErrorCodes.NO_ERROR;

class CheckImeiAnswer extends Response
{
    CheckImeiAnswer(Context context)
    {
        super(context);
    }

    @Override
    public SocketClientInterfaces.Answer<TvsIdHolder> parseResponse(DataInputStream stream, Request request) throws IOException, NullPointerException
    {
        // A holder is returned even on error, with its ids left at whatever a new TvsIdHolder
        // starts with.
        TvsIdHolder tvsIdHolder = new TvsIdHolder();
        if (_responseResult == NO_ERROR)
        {
            tvsIdHolder.setClientId(parseInt(stream));
            tvsIdHolder.setDealerId(parseInt(stream));
        }
        return new SocketClientInterfaces.Answer<>(_responseResult, tvsIdHolder);
    }
}
