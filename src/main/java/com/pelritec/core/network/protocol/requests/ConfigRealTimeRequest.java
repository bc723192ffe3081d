/*
 * Request with id 14 sending a car id followed by a one-byte configuration value.
 */
package com.pelritec.core.network.protocol.requests;

import com.pelritec.core.network.protocol.requests.interfaces.CarDataRequest;

public class ConfigRealTimeRequest
	extends AbstractRequest
	implements CarDataRequest
{

    public static final int REQUEST_ID = 14;

    private int _carId;
    private int _config;

    public ConfigRealTimeRequest(int carId, int config) {
        _carId = carId;
        _config = config;
    }

    @Override
    public int getCarId()
    {
        return _carId;
    }

    @Override
    public byte[] makeRequest(int sequence) {

        add(_carId);
        // The cast keeps only the low 8 bits of the config, so a value of 257 is sent as 1.
        add((byte) _config);

        return super.makeRequest(sequence);
    }

    @Override
    public int getId() {
        return REQUEST_ID;
    }
}
