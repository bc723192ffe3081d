/*
 * Reads a car details reply and copies its fields into the CarDataHolder that came with the
 * request, returning that same holder with the result code.
 */
package com.pelritec.core.network.protocol.answers;

import android.content.Context;

import com.pelritec.core.android.holder.car.CarAdditionalDataHolder;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.network.protocol.requests.CarDetailsRequest;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import java.io.DataInputStream;
import java.io.IOException;

import static com.pelritec.core.network.protocol.ErrorCodes.NO_ERROR;

class CarDetailsAnswer extends Response<CarDetailsRequest>
{
    CarDetailsAnswer(Context context)
    {
        super(context);
    }

    @Override
    public SocketClientInterfaces.Answer<CarDataHolder> parseResponse(DataInputStream stream, CarDetailsRequest request) throws IOException, NullPointerException
    {
        CarDataHolder carData = request.getCar();
        if (_responseResult == NO_ERROR)
        {
            // All nine fields are read in wire order even when they will be discarded, keeping the
            // stream aligned: int id, two strings, short year, string color, byte engine, 64-bit
            // odometer, string IMEI, byte satellite count.
            int carId = parseInt(stream);
            String licensePlate = parseString(stream);
            String model = parseString(stream);
            short year = parseShort(stream);
            String color = parseString(stream);
            byte engine = parseByte(stream);
            long odometer = parseInt64(stream);
            String imei = parseString(stream);
            byte gpsSatellites = parseByte(stream);

            // Fields are applied only when the request carried a car whose id matches the reply;
            // otherwise the holder, or null, is returned unchanged.
            if (carData != null && carData.getId() == carId)
            {
                CarAdditionalDataHolder carAdditionalData = carData.getCarAdditionalData();
                carAdditionalData.setLicensePlate(licensePlate);
                carAdditionalData.setModel(model);
                carAdditionalData.setYear(year);
                carAdditionalData.setColor(color);
                carAdditionalData.setEngine(engine);
                carAdditionalData.setOdometer(odometer);
                carAdditionalData.setGpsSatellites(gpsSatellites);
                carAdditionalData.setImei(imei);
            }
        }
        return new SocketClientInterfaces.Answer<>(_responseResult, carData);
    }
}
