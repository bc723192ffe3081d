/*
 * Parses a real-time car data reply: a run of tagged packages, each with a one-byte id, a one-byte
 * length and a four-byte car id, followed by a payload whose layout depends on the id.
 * parseResponse calls parse only on NO_ERROR and otherwise answers with a holder carrying just the
 * requested car id. parse fills one RealTimeDataHolder with position, sensor, state, fuel, event
 * or command-result data and skips any bytes a package declares beyond the fields it reads.
 */
package com.pelritec.core.network.protocol.answers;

import android.content.Context;

import com.pelritec.core.android.holder.CommandResultHolder;
import com.pelritec.core.android.holder.EventHolder;
import com.pelritec.core.android.holder.RealTimeDataHolder;
import com.pelritec.core.android.holder.TelemDataFuelHolder;
import com.pelritec.core.android.holder.TelemDataPositionHolder;
import com.pelritec.core.android.holder.TelemDataSensorsHolder;
import com.pelritec.core.android.holder.TelemDataStatesHolder;
import com.pelritec.core.network.protocol.requests.interfaces.CarDataRequest;
import com.pelritec.core.tools.DateUtils;
import com.prilevel.androidtools.holder.DateTimeHolder;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import java.io.DataInputStream;
import java.io.IOException;

import static com.pelritec.core.network.protocol.ErrorCodes.NO_ERROR;

class CarDataAnswer extends Response<CarDataRequest>
{
    /**
     * Ids matched against the first byte of each package header.
     */
    private static final int TELEMDATA_POS_PACKAGE_ID = 0;
    private static final int TELEMDATA_SENSORS_PACKAGE_ID = 1;
    private static final int TELEMDATA_STATES_PACKAGE_ID = 2;
    private static final int COMMAND_RESULT_PACKAGE_ID = 3;
    private static final int CAR_EVENT_PACKAGE_ID = 4;
    private static final int TELEMDATA_FUEL_PACKAGE_ID = 5;


    CarDataAnswer(Context context)
    {
        super(context);
    }

    @Override
    public SocketClientInterfaces.Answer<RealTimeDataHolder> parseResponse(DataInputStream stream, CarDataRequest request) throws IOException, NullPointerException
    {
        // On error nothing is read from the stream here.
        return new SocketClientInterfaces.Answer<>(_responseResult, _responseResult == NO_ERROR ? parse(stream) : new RealTimeDataHolder(request.getCarId()));
    }

    private RealTimeDataHolder parse(DataInputStream stream) throws IOException, NullPointerException
    {
        RealTimeDataHolder carData = null;
        int length;
        int left;
        int carId;

        if (_responseResult == NO_ERROR)
        {
            carData = new RealTimeDataHolder();
            // Starting one above _responseLeft makes the guard true on the first pass, so at least
            // one package is read when bytes remain.
            int lastResponseLeft = _responseLeft + 1;
            // stop when a pass consumes nothing
            while (_responseLeft > 0 && lastResponseLeft != _responseLeft)
            {
                lastResponseLeft = _responseLeft;

                // package header: id, length, car id
                byte packageId = parseByte(stream);
                // length counts the six header bytes as well, which is why each case subtracts 6
                // before its payload size.
                length = parseByte(stream);
                carId = parseInt(stream);
                carData.setCarId(carId);
                // An id outside the six known ones matches no case, so only its header is consumed
                // in that pass.
                switch (packageId)
                {
                    case TELEMDATA_POS_PACKAGE_ID:
                        DateTimeHolder timePos = DateUtils.decodeDate(parseInt(stream));
                        float longitude = parseFloat(stream);
                        float latitude = parseFloat(stream);
                        // Masking reads the byte as unsigned 0 to 255, so a raw -56 becomes 200
                        // km/h before _measureSystemHelper converts it.
                        short speedKmh = (short)(parseByte(stream) & 0xFF);
                        short speed = _measureSystemHelper.getSpeed(speedKmh);
                        short direction = parseShort(stream);
                        carData.setPosition(new TelemDataPositionHolder(carId, timePos, latitude, longitude, speed, direction));
                        // Payload read is 15 bytes (4 date, 4 and 4 for the floats, 1 speed, 2
                        // direction); with length 25 this skips 4 trailing bytes.
                        left = length - 6 - 15;
                        skip(stream, left);
                        break;
                    case TELEMDATA_SENSORS_PACKAGE_ID:
                        DateTimeHolder timeSensors = DateUtils.decodeDate(parseInt(stream));
                        short voltage = parseShort(stream);
                        short temperature = parseShort(stream);
                        carData.setSensors(new TelemDataSensorsHolder(carId, timeSensors, voltage, temperature));
                        // 8 payload bytes: 4 date, 2 voltage, 2 temperature.
                        left = length - 6 - 8;
                        skip(stream, left);
                        break;
                    case TELEMDATA_STATES_PACKAGE_ID:
                        DateTimeHolder timeStates = DateUtils.decodeDate(parseInt(stream));
                        byte doors = parseByte(stream);
                        byte engine = parseByte(stream);
                        byte buttons = parseByte(stream);
                        byte alarm = parseByte(stream);
                        byte unlock = parseByte(stream);
                        carData.setStates(new TelemDataStatesHolder(carId, timeStates, doors, engine, buttons, alarm, unlock));
                        // 9 payload bytes: 4 date and five single-byte states.
                        left = length - 6 - 9;
                        skip(stream, left);
                        break;
                    case TELEMDATA_FUEL_PACKAGE_ID:
                        DateTimeHolder dateFuel = DateUtils.decodeDate(parseInt(stream));
                        // The raw short volume is converted by _measureSystemHelper and cast back
                        // to short.
                        short fuel = (short)_measureSystemHelper.getVolume(parseShort(stream));
                        carData.setFuel(new TelemDataFuelHolder(carId, dateFuel, fuel));
                        // 6 payload bytes: 4 date, 2 fuel.
                        left = length - 6 - 6;
                        skip(stream, left);
                        break;
                    case CAR_EVENT_PACKAGE_ID:
                        DateTimeHolder dateEvent = DateUtils.decodeDate(parseInt(stream));
                        // Unsigned like the speed byte, giving codes 0 to 255.
                        int eventCode = parseByte(stream) & 0xFF;
                        carData.setEvent(new EventHolder(carId, dateEvent, eventCode));
                        // 5 payload bytes: 4 date, 1 event code.
                        left = length - 6 - 5;
                        skip(stream, left);
                        break;
                    case COMMAND_RESULT_PACKAGE_ID:
                        DateTimeHolder dateCommand = DateUtils.decodeDate(parseInt(stream));
                        short result = parseShort(stream);
                        carData.setResult(new CommandResultHolder(carId, dateCommand, result));
                        // 6 payload bytes: 4 date, 2 result.
                        left = length - 6 - 6;
                        skip(stream, left);
                        break;
                }
            }
        }

        // If _responseLeft is still nonzero after this skip, null is returned instead of the
        // partly filled holder.
        skip(stream, _responseLeft);
        return _responseLeft == 0 ? carData : null;
    }
}
