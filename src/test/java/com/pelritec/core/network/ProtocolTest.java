/*
 * Feeds raw bytes to the protocol parsers to check byte order and how a response body is consumed.
 * Each answer parser is picked from ResponseFactory by response code and handed the map of sent
 * requests keyed by local id, which links the answer to its request.
 */
package com.pelritec.core.network;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.android.holder.car.CarDetailsHolder;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.network.protocol.answers.ResponseFactory;
import com.pelritec.core.network.protocol.requests.SetExtraRequest;
import com.pelritec.core.network.protocol.requests.UpdateCarDetailsRequest;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.SequenceInputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Answers parsed from the bytes the server sends, after the response code that picks the parser. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest
{
    /**
     * The parsers take the Robolectric application as their context.
     */
    private final Context _context = RuntimeEnvironment.getApplication();

    @Test
    public void anInt64KeepsItsUpperBytes()
    {
        // Little-endian: the first byte, 8, is the least significant, so all eight bytes build
        // 0x0102030405060708.
        assertEquals(0x0102030405060708L, new BytesParsing(new byte[]{8, 7, 6, 5, 4, 3, 2, 1}).toInt64());
    }

    @Test
    public void aBodyStillArrivingIsSkippedWholeSoTheNextResponseStartsAtItsCode() throws Exception
    {
        // SetExtra answer: localId 3, size 20, state 0, an int and 8 more bytes; the last 4 and
        // the next response's code (44) arrive later.
        byte[] arrived = {3, 0, 20, 0, 0, 0, 0, 1, 0, 0, 0, 9, 9, 9, 9};
        // The split makes the parser read across two streams; afterwards the stream must stand
        // exactly on the next code, 44.
        byte[] later = {9, 9, 9, 9, 44};
        DataInputStream in = new DataInputStream(new BufferedInputStream(
                new SequenceInputStream(new ByteArrayInputStream(arrived), new ByteArrayInputStream(later))));
        Map<Integer, SetExtraRequest> sent = new HashMap<>();
        // Keyed by local id 3, the id the answer carries.
        sent.put(3, new SetExtraRequest(102, EnumConstants.CMD_ID.EXTRA, true));

        ResponseFactory.getInstance().getResponseByID(_context, 17).parseResponse(sent, in);
        // A parser that read too few or too many of the answer's bytes would leave a different
        // byte here.
        assertEquals(44, in.read());
    }

    @Test
    public void aRefusedCarDetailsUpdateLeavesTheCarAsItWas() throws Exception
    {
        CarDataHolder car = new CarDataHolder(102, "Fabia");
        CarDetailsHolder details = new CarDetailsHolder();
        details.setName("Fabia Combi");
        Map<Integer, UpdateCarDetailsRequest> sent = new HashMap<>();
        sent.put(4, new UpdateCarDetailsRequest(car, details));
        // localId 4, size 8, state 5 (a refusal that keeps the connection), no body
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(new byte[]{4, 0, 8, 0, 0, 0, 5}));

        // Response 39's parser must report the state, 5, as its error code.
        assertEquals(5, ResponseFactory.getInstance().getResponseByID(_context, 39).parseResponse(sent, in).getErrorCode());
        // The request's new name is not applied to the car.
        assertEquals("Fabia", car.getName());
    }
}
