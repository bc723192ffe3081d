/*
 * Request with id 17 that sends a car id, a command and an on/off flag, each command and flag
 * taking one byte.
 */
package com.pelritec.core.network.protocol.requests;

import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.network.protocol.requests.interfaces.CarDataRequest;

public class SetExtraRequest
	extends AbstractRequest
	implements CarDataRequest
{

    public static final int REQUEST_ID = 17;

    private int _carId;
    private EnumConstants.CMD_ID _cmdId;
    private boolean _isOn;

    public SetExtraRequest(int carId, EnumConstants.CMD_ID cmdId, boolean isOn) {
        _carId = carId;
        _cmdId = cmdId;
        _isOn = isOn;
    }

    @Override
    public int getCarId() { return _carId; }

    public EnumConstants.CMD_ID getCmdId() { return _cmdId; }

    public boolean isOn() { return _isOn; }

    @Override
    public byte[] makeRequest(int sequence) {

        add(_carId);
        // The command is sent as its enum ordinal, so reordering the CMD_ID constants changes the
        // byte sent.
        add((byte) _cmdId.ordinal());
        // true is sent as 1 and false as 0.
        add((byte) (_isOn ? 1 : 0));

        return super.makeRequest(sequence);
    }

    @Override
    public int getId() {
        return REQUEST_ID;
    }
}
