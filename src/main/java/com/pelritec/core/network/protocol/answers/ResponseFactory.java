package com.pelritec.core.network.protocol.answers;

import android.content.Context;

import com.prilevel.androidtools.Logger;

/**
 * Maps a response id to its parser.
 */
public class ResponseFactory {

    private static ResponseFactory _instance;

    public static ResponseFactory getInstance() {
        // Created on the first call and reused afterwards.
        return _instance == null ? (_instance = new ResponseFactory()) : _instance;
    }

    /**
     * Each call returns a new parser, because a parser holds per-response state. Ids 0, 21 and 44
     * share CarDataAnswer, and 45 and 46 share CarListAnswer. Any other id returns null, which
     * callers must handle.
     */
    public Response getResponseByID(Context context, int id) {
        Logger.d("ResponseFactory", "ResponseFactory: " + id);
        switch (id) {
            case 36:
                return new CheckImeiAnswer(context);
            case 37:
                return new RegisterAnswer(context);
            case 40:
                return new LoginAnswer(context);
            case 34:
                return new FuelHistoryAnswer(context);
            case 0:
            case 21:
            case 44:
                return new CarDataAnswer(context);
            case 39:
                return new UpdateCarDetailsAnswer(context);
            case 45:
                return new CarListAnswer(context);
            case 38:
                return new CarDetailsAnswer(context);
            case 42:
                return new UpdateUserDetailsAnswer(context);
            case 46:
                return new CarListAnswer(context);
            case 43:
                return new RemindSessionIDAnswer(context);
            case 2:
                return new LogoutAnswer(context);
            case 28:
                return new TripReportAnswer(context);
            case 32:
                return new TripPointsAnswer(context);
            case 12:
                return new PingAnswer(context);
            case 16:
                return new EventHistoryAnswer(context);
            case 30:
                return new UpdateFirebaseTokenAnswer(context);
            case 17:
                return new SetExtraAnswer(context);
            case 14:
                return new ConfigRealTimeAnswer(context);
            default:
                return null;
        }
    }

}
