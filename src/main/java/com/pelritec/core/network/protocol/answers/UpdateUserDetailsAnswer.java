/*
 * Answers a user details update with the result code and the details object from the request,
 * reading nothing from the stream.
 */
package com.pelritec.core.network.protocol.answers;

import android.content.Context;

import com.pelritec.core.network.protocol.requests.UpdateUserDetailsRequest;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import java.io.DataInputStream;

class UpdateUserDetailsAnswer extends Response<UpdateUserDetailsRequest> {

    UpdateUserDetailsAnswer(Context context) {
        super(context);
    }

    @Override
    public SocketClientInterfaces.Answer<?> parseResponse(DataInputStream in,
            UpdateUserDetailsRequest request) throws NullPointerException {
        // The details are echoed even for a non-zero result code.
        return new SocketClientInterfaces.Answer<>(_responseResult, request.getUserDetails());

    }
}
