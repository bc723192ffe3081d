/*
 * Parses a session-reminder reply into a LoginAnswer.User using a layout unlike login: a flag
 * byte, the shared three user-detail strings, then a four-byte car count, and no session id.
 */
package com.pelritec.core.network.protocol.answers;

import android.content.Context;

import com.pelritec.core.network.protocol.requests.interfaces.Request;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import java.io.DataInputStream;
import java.io.IOException;

import static com.pelritec.core.network.protocol.ErrorCodes.NO_ERROR;

class RemindSessionIDAnswer extends LoginAnswer
{
    RemindSessionIDAnswer(Context context)
    {
        super(context);
    }

    @Override
    public SocketClientInterfaces.Answer<User> parseResponse(DataInputStream stream, Request request) throws IOException, NullPointerException
    {
        User user = new User();
        if (_responseResult == NO_ERROR)
        {
            // Only a byte equal to 1 counts as true; 0 and every other value give false.
            user._isFcmToken = parseByte(stream) == 1;
            user._userDetails = getUserDetails(stream);
            user._userCarsCount = parseInt(stream);
        }
        return new SocketClientInterfaces.Answer<>(_responseResult, user);
    }
}
