/*
 * Parses a car's event history reply as a run of five-byte records, each a four-byte encoded date
 * and an unsigned event byte, into an EventsHolder for the requested car.
 */
package com.pelritec.core.network.protocol.answers;

import android.content.Context;

import com.pelritec.core.android.holder.EventHolder;
import com.pelritec.core.android.holder.EventsHolder;
import com.pelritec.core.network.protocol.requests.EventHistoryRequest;
import com.pelritec.core.tools.DateUtils;
import com.prilevel.androidtools.holder.DateTimeHolder;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

import static com.pelritec.core.network.protocol.ErrorCodes.NO_ERROR;

class EventHistoryAnswer extends Response<EventHistoryRequest>
{
    EventHistoryAnswer(Context context)
    {
        super(context);
    }

    @Override
    public SocketClientInterfaces.Answer<EventsHolder> parseResponse(DataInputStream stream, EventHistoryRequest request) throws IOException, NullPointerException
    {
        int carId = request.getCarId();
        EventsHolder eventList = new EventsHolder(carId);
        // A negative car id reads no records, and the skip below then drops the whole payload.
        if (_responseResult == NO_ERROR && carId > -1)
        {
            DateTimeHolder date;
            int event;
            List<EventHolder> events = eventList.getList();

            // The loop stops only once _responseLeft reaches zero, so records are read until the
            // counter shows the payload used up.
            while (_responseLeft > 0)
            {
                date = DateUtils.decodeDate(parseInt(stream));
                // Masked so codes read as 0 to 255 rather than negative.
                event = parseByte(stream) & 0xFF;
                events.add(new EventHolder(carId, date, event));
            }
        }
        skip(stream, _responseLeft);
        // On error a fresh empty EventsHolder is returned rather than eventList.
        return new SocketClientInterfaces.Answer<>(_responseResult, _responseResult != NO_ERROR ? new EventsHolder(carId) : eventList);
    }
}
