/*
 * Decodes the reply to a set-extra command, echoing the command back from the request rather than
 * from the reply body.
 */
package com.pelritec.core.network.protocol.answers;

import android.content.Context;

import com.pelritec.core.android.interfaces.CarData;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.network.protocol.requests.SetExtraRequest;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import java.io.DataInputStream;
import java.io.IOException;

public class SetExtraAnswer extends Response<SetExtraRequest> {

    SetExtraAnswer(Context context) {
        super(context);
    }

    @Override
    public SocketClientInterfaces.Answer<SetExtraResult> parseResponse(DataInputStream in, SetExtraRequest request) throws IOException, NullPointerException {
        // On success one 4-byte int is read and discarded. Any other bytes, or the whole body on
        // failure, are skipped. The result always carries the request's car id, command id and on
        // flag, whatever the result code.
        if (_responseResult == 0) parseInt(in);
        skip(in, _responseLeft);
        return new SocketClientInterfaces.Answer<>(_responseResult, new SetExtraResult(request.getCarId(), request.getCmdId(), request.isOn()));
    }

    /**
     * Immutable holder of the echoed command, usable wherever CarData is expected.
     */
    public static class SetExtraResult implements CarData {
        private EnumConstants.CMD_ID _cmdId;
        private boolean _isOn;
        private int _carId;

        public SetExtraResult(int carId, EnumConstants.CMD_ID cmdId, boolean isOn) {
            _carId = carId;
            _cmdId = cmdId;
            _isOn = isOn;
        }

        @Override
        public int getCarId() {
            return _carId;
        }

        public EnumConstants.CMD_ID getCmdId() {
            return _cmdId;
        }

        public boolean isOn() {
            return _isOn;
        }
    }
}
