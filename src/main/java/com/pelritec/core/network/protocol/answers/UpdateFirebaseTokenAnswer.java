/*
 * Answers a token update with the result code and the token taken from the request. Nothing is
 * read from the reply body.
 */
package com.pelritec.core.network.protocol.answers;

import android.content.Context;

import com.pelritec.core.network.protocol.requests.UpdateFirebaseTokenRequest;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import java.io.DataInputStream;

class UpdateFirebaseTokenAnswer extends Response<UpdateFirebaseTokenRequest> {

    UpdateFirebaseTokenAnswer(Context context) {
        super(context);
    }

    @Override
    public SocketClientInterfaces.Answer<String> parseResponse(DataInputStream in,
            UpdateFirebaseTokenRequest request) {
        // The token is echoed whatever the result code.
        return new SocketClientInterfaces.Answer<>(_responseResult, request.getToken());
    }
}
