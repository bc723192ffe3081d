/*
 * Decodes a car's trip report grouped by day: the car id, a day count, and for each day a date and
 * its trips. While reading, each day's duration, distance and fuel used are summed from its trips,
 * and the overall holder counts trips across all days. A non-zero result code yields an empty
 * report for the request's car id, and leftover bytes are skipped in every case.
 */
package com.pelritec.core.network.protocol.answers;

import android.content.Context;

import com.pelritec.core.android.holder.DayTripsHolder;
import com.pelritec.core.android.holder.DaysTripsHolder;
import com.pelritec.core.android.holder.LocationHolder;
import com.pelritec.core.android.holder.TripHolder;
import com.pelritec.core.network.protocol.requests.interfaces.CarDataRequest;
import com.pelritec.core.tools.DateUtils;
import com.prilevel.androidtools.Logger;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

class TripReportAnswer extends Response<CarDataRequest> {

    TripReportAnswer(Context context) {
        super(context);
    }

    @Override
    public SocketClientInterfaces.Answer<DaysTripsHolder> parseResponse(DataInputStream in,
            CarDataRequest request) throws IOException, NullPointerException {
        DaysTripsHolder daysTripsHolder = new DaysTripsHolder();
        List<DayTripsHolder> dayTripsHolders = daysTripsHolder.getTrips();

        if (_responseResult == 0) {
            daysTripsHolder.setCarId(parseInt(in));

            for (int i = 0, daysCount = parseInt(in); i < daysCount; i++) {
                DayTripsHolder trips = getTrips(in);
                dayTripsHolders.add(trips);
                // Adds this day's trip count to the report total. For example, days with 2 and 3
                // trips give 5.
                daysTripsHolder.incTripsCount(trips.getTrips().size());
            }
        }

        Logger.e("ResponseLeft", "Left: " + _responseLeft);
        skip(in, _responseLeft);
        return new SocketClientInterfaces.Answer<>(_responseResult, _responseResult != 0
                ? new DaysTripsHolder(request.getCarId()) : daysTripsHolder);
    }

    private DayTripsHolder getTrips(DataInputStream in) throws IOException {
        DayTripsHolder dayTripsHolder = new DayTripsHolder();
        dayTripsHolder.setDate(DateUtils.decodeDate(parseInt(in)));

        // Each trip is eleven 4-byte fields, 44 bytes in all. Distance, consumption and fuel used
        // are converted to the user's units as they are read.
        for (int i = 0, amount = parseInt(in); i < amount; i++) {
            TripHolder tripHolder = new TripHolder();

            tripHolder.setDateFrom(DateUtils.decodeDate(parseInt(in)));
            tripHolder.setDateTo(DateUtils.decodeDate(parseInt(in)));
            // Java evaluates arguments left to right, so the first float read becomes the first
            // LocationHolder argument.
            tripHolder.setLocationFrom(new LocationHolder(parseFloat(in), parseFloat(in)));
            tripHolder.setLocationTo(new LocationHolder(parseFloat(in), parseFloat(in)));
            tripHolder.setDurationDriving(parseInt(in));
            tripHolder.setDurationStopped(parseInt(in));
            tripHolder.setDistance(_measureSystemHelper.getDistance(parseInt(in)));
            tripHolder.setFuelConsumption(_measureSystemHelper.getConsumption(parseFloat(in)));
            tripHolder.setFuelUsed(_measureSystemHelper.getVolume(parseFloat(in)));

            dayTripsHolder.getTrips().add(tripHolder);

            // Day duration sums the driving and stopped time of every trip. For example, trips of
            // 600+120 and 300+0 give 1020. The distance and fuel totals add the already converted
            // values.
            dayTripsHolder.setDuration(dayTripsHolder.getDuration()
                    + tripHolder.getDurationDriving() + tripHolder.getDurationStopped());
            dayTripsHolder.setDistance(dayTripsHolder.getDistance() + tripHolder.getDistance());
            dayTripsHolder.setFuelUsed(
                    dayTripsHolder.getFuelUsed() + tripHolder.getFuelUsed());
        }
        return dayTripsHolder;
    }
}
