/*
 * Parses a login reply into a User: on NO_ERROR a session id string, then the name, surname and
 * phone number strings read by getUserDetails. User's fields are package-private so this class and
 * RemindSessionIDAnswer fill them directly, and any field not read keeps its Java default.
 */
package com.pelritec.core.network.protocol.answers;

import android.content.Context;

import com.pelritec.core.android.holder.UserDetailsHolder;
import com.pelritec.core.network.protocol.requests.interfaces.Request;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import java.io.DataInputStream;
import java.io.IOException;

import static com.pelritec.core.network.protocol.ErrorCodes.NO_ERROR;

public class LoginAnswer extends Response
{
    LoginAnswer(Context context)
    {
        super(context);
    }

    @Override
    public SocketClientInterfaces.Answer<User> parseResponse(DataInputStream stream, Request request) throws IOException, NullPointerException
    {
        // A User is returned even on error, with a null session id and null details.
        User user = new User();
        if (_responseResult == NO_ERROR)
        {
            user._sessionId = parseString(stream);
            user._userDetails = getUserDetails(stream);
        }
        return new SocketClientInterfaces.Answer<>(_responseResult, user);
    }

    /**
     * Package-private so RemindSessionIDAnswer reuses the same three-string layout.
     */
    UserDetailsHolder getUserDetails(DataInputStream stream) throws IOException
    {
        UserDetailsHolder userDetailsHolder = new UserDetailsHolder();
        userDetailsHolder.setName(parseString(stream));
        userDetailsHolder.setSurname(parseString(stream));
        userDetailsHolder.setPhoneNumber(parseString(stream));
        return userDetailsHolder;
    }

    /**
     * After a login reply _isFcmToken stays false and _userCarsCount stays 0, since only
     * RemindSessionIDAnswer sets them.
     */
    public static class User
    {
        String _sessionId;
        UserDetailsHolder _userDetails;
        boolean _isFcmToken;
        int _userCarsCount;

        public UserDetailsHolder getUserDetails()
        {
            return _userDetails;
        }

        public String getSessionId()
        {
            return _sessionId;
        }

        public boolean isFcmToken()
        {
            return _isFcmToken;
        }

        public int getUserCarsCount()
        {
            return _userCarsCount;
        }
    }
}
