/*
 * Reads one server reply from a DataInputStream: a 7-byte header (2-byte local id, 4-byte size,
 * 1-byte result code), then a body that subclasses decode with the typed helpers.
 * parseResponse(Map, in) is the entry point because it fills the header fields before it hands the
 * stream and the matching pending request to the subclass overload. The helpers share
 * _responseLeft with subclasses, and each one subtracts the bytes it consumes, so a subclass can
 * finish with skip(in, _responseLeft) and leave the stream at the next reply. A
 * MeasureSystemHelper built from the context's preferences is kept for subclasses to convert
 * units.
 */
package com.pelritec.core.network.protocol.answers;

import android.content.Context;

import com.pelritec.core.android.controller.preferences.PreferencesController;
import com.pelritec.core.android.helper.MeasureSystemHelper;
import com.pelritec.core.android.interfaces.CarData;
import com.pelritec.core.network.BytesParsing;
import com.pelritec.core.network.protocol.requests.interfaces.CarDataRequest;
import com.pelritec.core.network.protocol.requests.interfaces.Request;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

public abstract class Response<T extends Request> {
    private int _localId;
    private int _responseSize;
    /**
     * Result code and count of body bytes still unread. They are package-private so subclasses can
     * branch on the code and skip the remainder.
     */
    int _responseResult, _responseLeft;
    MeasureSystemHelper _measureSystemHelper;

    Response(Context context) {
        _measureSystemHelper = new MeasureSystemHelper(context, new PreferencesController(context));
    }

    private void parseHeader(DataInputStream in) throws IOException, NullPointerException {
        byte[] localIdBytes = new byte[2], responseSizeBytes = new byte[4];

        localIdBytes[0] = in.readByte();
        localIdBytes[1] = in.readByte();

        responseSizeBytes[0] = in.readByte();
        responseSizeBytes[1] = in.readByte();
        responseSizeBytes[2] = in.readByte();
        responseSizeBytes[3] = in.readByte();

        _localId = new BytesParsing(localIdBytes).toInt16();
        _responseSize = new BytesParsing(responseSizeBytes).toInt32();
        _responseResult = in.readByte();
        // The unread count starts at the declared size less 8. For example, a size of 20 leaves 12
        // for the body helpers to count down.
        _responseLeft = _responseSize - 8;
    }

    String parseString(DataInputStream in) throws IOException, NullPointerException {
        byte[] stringSizeBytes = new byte[2];

        stringSizeBytes[0] = in.readByte();
        stringSizeBytes[1] = in.readByte();
        _responseLeft -= 2;
        // The length is read unsigned, so a string can run to 65535 bytes. For a length of 5 this
        // reads 5 more bytes and lowers the unread count by 7 in all.
        int stringSize = new BytesParsing(stringSizeBytes).toUint16();

        byte[] stringBytes = new byte[stringSize];
        for (int i = 0; i < stringSize; i++) {
            stringBytes[i] = in.readByte();
        }
        _responseLeft -= stringSize;
        return new BytesParsing(stringBytes).toString();
    }

    float parseFloat(DataInputStream in) throws IOException, NullPointerException {
        byte[] floatBytes = new byte[4];
        floatBytes[0] = in.readByte();
        floatBytes[1] = in.readByte();
        floatBytes[2] = in.readByte();
        floatBytes[3] = in.readByte();
        _responseLeft -= 4;
        return new BytesParsing(floatBytes).toFloat();
    }

    int parseInt(DataInputStream in) throws IOException, NullPointerException {
        byte[] intBytes = new byte[4];
        intBytes[0] = in.readByte();
        intBytes[1] = in.readByte();
        intBytes[2] = in.readByte();
        intBytes[3] = in.readByte();
        _responseLeft -= 4;
        return new BytesParsing(intBytes).toInt32();
    }

    long parseInt64(DataInputStream in) throws IOException, NullPointerException {
        byte[] longBytes = new byte[8];
        longBytes[0] = in.readByte();
        longBytes[1] = in.readByte();
        longBytes[2] = in.readByte();
        longBytes[3] = in.readByte();
        longBytes[4] = in.readByte();
        longBytes[5] = in.readByte();
        longBytes[6] = in.readByte();
        longBytes[7] = in.readByte();
        _responseLeft -= 8;
        return new BytesParsing(longBytes).toInt64();
    }

    short parseShort(DataInputStream in) throws IOException, NullPointerException {
        byte[] shortBytes = new byte[2];
        shortBytes[0] = in.readByte();
        shortBytes[1] = in.readByte();
        _responseLeft -= 2;
        return new BytesParsing(shortBytes).toInt16();
    }

    byte parseByte(DataInputStream in) throws IOException, NullPointerException {
        _responseLeft -= 1;
        return in.readByte();
    }

    void skip(DataInputStream in, int amount) throws IOException, NullPointerException {
        // The bytes are read until all have arrived, since a skip can stop short of the amount
        // while the rest of the body is still on its way.
        byte[] skipped = new byte[Math.max(amount, 0)];
        in.readFully(skipped);
        _responseLeft -= skipped.length;
    }

    public SocketClientInterfaces.Answer parseResponse(Map<Integer, T> request,
                                                       DataInputStream in) throws IOException, NullPointerException {
        parseHeader(in);
        // remove both finds the request sent with this local id and drops it from the pending map.
        // With no match, the overload receives null.
        return parseResponse(in, request.remove(_localId));
    }

    /**
     * Default for replies with no body to decode: it reads nothing and answers with the result
     * code and a null payload.
     */
    public SocketClientInterfaces.Answer<?> parseResponse(DataInputStream in, T request) throws IOException, NullPointerException {
        return new SocketClientInterfaces.Answer(_responseResult, null);
    }

    /**
     * The returned CarData reads the car id from the request on every call rather than copying it.
     */
    CarData getCarData(final CarDataRequest request) {
        return new CarData() {
            @Override
            public int getCarId() {
                return request.getCarId();
            }
        };
    }

    public int getState() {
        return _responseResult;
    }
}
