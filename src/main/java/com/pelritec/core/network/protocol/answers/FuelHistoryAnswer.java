/*
 * Parses a fuel history reply into a History for the requested car: a four-byte count, then for
 * each entry a date, a float volume and a 64-bit distance, 16 bytes in all, with volume and
 * distance converted through _measureSystemHelper. Leftover bytes are skipped, and the entries are
 * sorted newest first before being returned.
 */
package com.pelritec.core.network.protocol.answers;

import android.content.Context;

import com.pelritec.core.android.holder.FuelHistoryHolder;
import com.pelritec.core.android.interfaces.CarData;
import com.pelritec.core.network.protocol.requests.FuelHistoryRequest;
import com.pelritec.core.tools.DateUtils;
import com.prilevel.androidtools.Logger;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.pelritec.core.network.protocol.ErrorCodes.NO_ERROR;

public class FuelHistoryAnswer extends Response<FuelHistoryRequest>
{
    FuelHistoryAnswer(Context context)
    {
        super(context);
    }

    @Override
    public SocketClientInterfaces.Answer<History> parseResponse(DataInputStream stream, FuelHistoryRequest request) throws IOException, NullPointerException
    {
        List<FuelHistoryHolder> fuelHistory = new ArrayList<>();
        int carId = request.getCarId();
        // On error no entries are read, and the reply still carries an empty History for the car.
        if (_responseResult == NO_ERROR)
        {
            int historyCount = parseInt(stream);
            // A count of zero or less reads no entries.
            for (int i = 0; i < historyCount; i++)
            {
                fuelHistory.add(new FuelHistoryHolder(DateUtils.decodeDate(parseInt(stream)),
                        _measureSystemHelper.getVolume(parseFloat(stream)),
                        _measureSystemHelper.getDistance(parseInt64(stream))));
            }
        }
        Logger.e("ResponseLeft", "Left: " + _responseLeft);
        skip(stream, _responseLeft);
        // Sorts the list in place by timestamp, in descending order.
        Collections.sort(fuelHistory, new NewestFirstComparator());
        return new SocketClientInterfaces.Answer<>(_responseResult, new History(carId, fuelHistory));
    }

    /**
     * Passing second before first to Long.compare gives descending order: timestamps 100 and 200
     * put 200 first.
     */
    private static class NewestFirstComparator implements Comparator<FuelHistoryHolder>
    {
        @Override
        public int compare(FuelHistoryHolder first, FuelHistoryHolder second)
        {
            return Long.compare(second.getDate().getTimestamp(), first.getDate().getTimestamp());
        }
    }

    /**
     * Pairs the car id with its fuel entries so the result satisfies CarData; the list is stored
     * as passed in, not copied.
     */
    public static class History implements CarData
    {
        private int _carId;
        private List<FuelHistoryHolder> _list;

        public History(int carId, List<FuelHistoryHolder> list)
        {
            _carId = carId;
            _list = list;
        }

        @Override
        public int getCarId()
        {
            return _carId;
        }

        public List<FuelHistoryHolder> getList()
        {
            return _list;
        }
    }
}
