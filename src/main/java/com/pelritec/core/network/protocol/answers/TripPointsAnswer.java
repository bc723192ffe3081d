/*
 * Decodes a trip's track for one car: the car id, a counted list of points, then a counted list of
 * events, all filled into a TripDataHolder. The body is read only when the result code is 0. On
 * any other code, an empty holder carrying the request's car id is returned. Either way, the
 * unread remainder is skipped.
 */
package com.pelritec.core.network.protocol.answers;

import android.content.Context;

import com.pelritec.core.android.holder.TripDataHolder;
import com.pelritec.core.android.holder.TripEventHolder;
import com.pelritec.core.android.holder.TripPointHolder;
import com.pelritec.core.network.protocol.requests.interfaces.CarDataRequest;
import com.pelritec.core.tools.DateUtils;
import com.prilevel.androidtools.Logger;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

class TripPointsAnswer extends Response<CarDataRequest> {

    TripPointsAnswer(Context context) {
        super(context);
    }

    @Override
    public SocketClientInterfaces.Answer<TripDataHolder> parseResponse(DataInputStream in,
            CarDataRequest request) throws IOException, NullPointerException {
        TripDataHolder tripPoints = new TripDataHolder();

        if (_responseResult == 0) {
            tripPoints.setCarId(parseInt(in));
            getPoints(in, tripPoints.getPoints());
            getEvents(in, tripPoints.getEvents());
        }

        Logger.e("ResponseLeft", "Left: " + _responseLeft);
        skip(in, _responseLeft);
        return new SocketClientInterfaces.Answer<>(_responseResult, _responseResult != 0
                ? new TripDataHolder(request.getCarId()) : tripPoints);
    }

    private void getPoints(DataInputStream in, List<TripPointHolder> tripPointHolders)
            throws IOException {
        // A count of 0 or less adds nothing. The count itself costs 4 bytes.
        for (int i = 0, amount = parseInt(in); i < amount; i++) {
            tripPointHolders.add(getPoint(in));
        }
    }

    /**
     * Each point is 14 bytes: a time int, latitude, longitude and fuel floats, then a speed short
     * converted to the user's units. For example, 3 points take 42 bytes.
     */
    private TripPointHolder getPoint(DataInputStream in) throws IOException {
        TripPointHolder tripPointHolder = new TripPointHolder();

        tripPointHolder.setTime(DateUtils.decodeDate(parseInt(in)));
        tripPointHolder.setLat(parseFloat(in));
        tripPointHolder.setLng(parseFloat(in));
        tripPointHolder.setFuel(parseFloat(in));
        tripPointHolder.setSpeed(_measureSystemHelper.getSpeed(parseShort(in)));

        return tripPointHolder;
    }

    private void getEvents(DataInputStream in, List<TripEventHolder> eventHolders)
            throws IOException {
        for (int i = 0, amount = parseInt(in); i < amount; i++) {
            eventHolders.add(getEvent(in));
        }
    }

    /**
     * Each event is 26 bytes: a type short, start and end ints, latitude, longitude and amount
     * floats, then min and max speed shorts, which are stored as read with no unit conversion.
     */
    private TripEventHolder getEvent(DataInputStream in) throws IOException {
        TripEventHolder eventHolder = new TripEventHolder();

        eventHolder.setType(parseShort(in));
        eventHolder.setStartTime(DateUtils.decodeDate(parseInt(in)));
        eventHolder.setEndTime(DateUtils.decodeDate(parseInt(in)));
        eventHolder.setLat(parseFloat(in));
        eventHolder.setLng(parseFloat(in));
        eventHolder.setAmount(parseFloat(in));
        eventHolder.setMinSpeed(parseShort(in));
        eventHolder.setMaxSpeed(parseShort(in));

        return eventHolder;
    }
}
