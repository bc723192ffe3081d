/*
 * Parses the user's car list reply into CarDataHolder entries. The server sends the list column by
 * column, so parseResponse reads each field for all cars into its own array, and fillArray then
 * joins the arrays by index into holders.
 */
package com.pelritec.core.network.protocol.answers;

import android.content.Context;

import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.network.protocol.requests.interfaces.Request;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static com.pelritec.core.network.protocol.ErrorCodes.NO_ERROR;

class CarListAnswer extends Response
{
    CarListAnswer(Context context)
    {
        super(context);
    }

    @Override
    public SocketClientInterfaces.Answer<List<CarDataHolder>> parseResponse(DataInputStream stream, Request request) throws IOException, NullPointerException
    {
        List<CarDataHolder> carList = null;
        // carList stays null on error, but is an empty list on success when the count is zero or
        // less.
        if (_responseResult == NO_ERROR)
        {
            carList = new ArrayList<>();
            // Example with two cars: two ints, two strings, two bytes, then two shorts, in that
            // order.
            int carListCount = parseShort(stream);
            if (carListCount > 0)
            {
                // each field arrives as its own block for all cars
                int[] carIds = new int[carListCount];
                String[] licensePlates = new String[carListCount];
                byte[] states = new byte[carListCount];
                int[] batteryLevels = new int[carListCount];

                int i;

                for (i = 0; i < carListCount; i++)
                    carIds[i] = parseInt(stream);
                for (i = 0; i < carListCount; i++)
                    licensePlates[i] = parseString(stream);
                for (i = 0; i < carListCount; i++)
                    states[i] = parseByte(stream);

                // Battery levels arrive as shorts and are widened into the int array.
                for (i = 0; i < carListCount; i++)
                    batteryLevels[i] = parseShort(stream);

                fillArray(carList, carIds, licensePlates, states, batteryLevels);
            }
        }
        // Consumes any bytes the four columns did not cover.
        skip(stream, _responseLeft);
        return new SocketClientInterfaces.Answer<>(_responseResult, carList);
    }

    /**
     * Expects all four arrays to hold carIds.length entries, which holds because parseResponse
     * sizes them all from the same count.
     */
    private void fillArray(List<CarDataHolder> carList, int[] carIds, String[] licensePlates, byte[] statesIndex, int[] batteryLevels)
    {
        for (int i = 0; i < carIds.length; i++)
            carList.add(new CarDataHolder(carIds[i], licensePlates[i], statesIndex[i], batteryLevels[i]));
    }
}
