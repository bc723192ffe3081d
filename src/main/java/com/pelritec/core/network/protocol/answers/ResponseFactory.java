/*
 * Picks the Response subclass that decodes a reply, keyed by the request id the reply answers. A
 * single factory instance is created lazily on first use and then shared. Each lookup builds a new
 * Response, so the per-reply header state (result code, unread byte count) is not shared between
 * two replies being parsed.
 */
package com.pelritec.core.network.protocol.answers;

import android.content.Context;

import com.pelritec.core.constants.Constants;
import com.pelritec.core.network.protocol.requests.CarDataUpdateRequest;
import com.pelritec.core.network.protocol.requests.CarDetailsRequest;
import com.pelritec.core.network.protocol.requests.CheckImeiRequest;
import com.pelritec.core.network.protocol.requests.ConfigRealTimeRequest;
import com.pelritec.core.network.protocol.requests.EventHistoryRequest;
import com.pelritec.core.network.protocol.requests.FuelHistoryRequest;
import com.pelritec.core.network.protocol.requests.LoginRequest;
import com.pelritec.core.network.protocol.requests.LogoutRequest;
import com.pelritec.core.network.protocol.requests.PingRequest;
import com.pelritec.core.network.protocol.requests.RegisterRequest;
import com.pelritec.core.network.protocol.requests.RemindSessionIdRequest;
import com.pelritec.core.network.protocol.requests.SetExtraRequest;
import com.pelritec.core.network.protocol.requests.TripPointsRequest;
import com.pelritec.core.network.protocol.requests.TripReportRequest;
import com.pelritec.core.network.protocol.requests.UpdateCarDetailsRequest;
import com.pelritec.core.network.protocol.requests.UpdateFirebaseTokenRequest;
import com.pelritec.core.network.protocol.requests.UpdateUserDetailsRequest;
import com.pelritec.core.network.protocol.requests.carlist.CarListAutocompleteRequest;
import com.pelritec.core.network.protocol.requests.carlist.CarListRequest;
import com.prilevel.androidtools.Logger;

public class ResponseFactory {

    private static ResponseFactory _instance;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static ResponseFactory getInstance() {
        return _instance == null ? (_instance = new ResponseFactory()) : _instance;
    }

    /**
     * Each id yields a fresh answer object built with the caller's context. An id with no case
     * returns null, so a reply of unknown type gives no parser. The id is logged on every call.
     */
    public Response getResponseByID(Context context, int id) {
        Logger.d("ResponseFactory", "ResponseFactory: " + id);
        // Case labels must be distinct compile-time constants, so two request classes sharing a
        // REQUEST_ID value would not compile.
        switch (id) {
            case CheckImeiRequest.REQUEST_ID:
                return new CheckImeiAnswer(context);
            case RegisterRequest.REQUEST_ID:
                return new RegisterAnswer(context);
            case LoginRequest.REQUEST_ID:
                return new LoginAnswer(context);
            case FuelHistoryRequest.REQUEST_ID:
                return new FuelHistoryAnswer(context);
            // Real-time data, vehicle data and car data update replies are all decoded by
            // CarDataAnswer.
            case Constants.REAL_TIME_REQUEST_ID:
            case Constants.VEHICLE_DATA_REQUEST_ID:
            case CarDataUpdateRequest.REQUEST_ID:
                return new CarDataAnswer(context);
            case UpdateCarDetailsRequest.REQUEST_ID:
                return new UpdateCarDetailsAnswer(context);
            case CarListRequest.REQUEST_ID:
                return new CarListAnswer(context);
            case CarDetailsRequest.REQUEST_ID:
                return new CarDetailsAnswer(context);
            case UpdateUserDetailsRequest.REQUEST_ID:
                return new UpdateUserDetailsAnswer(context);
            // Autocomplete replies are decoded by the same CarListAnswer as full car list replies.
            case CarListAutocompleteRequest.REQUEST_ID:
                return new CarListAnswer(context);
            case RemindSessionIdRequest.REQUEST_ID:
                return new RemindSessionIDAnswer(context);
            case LogoutRequest.REQUEST_ID:
                return new LogoutAnswer(context);
            case TripReportRequest.REQUEST_ID:
                return new TripReportAnswer(context);
            case TripPointsRequest.REQUEST_ID:
                return new TripPointsAnswer(context);
            case PingRequest.REQUEST_ID:
                return new PingAnswer(context);
            case EventHistoryRequest.REQUEST_ID:
                return new EventHistoryAnswer(context);
            case UpdateFirebaseTokenRequest.REQUEST_ID:
                return new UpdateFirebaseTokenAnswer(context);
            case SetExtraRequest.REQUEST_ID:
                return new SetExtraAnswer(context);
            case ConfigRealTimeRequest.REQUEST_ID:
                return new ConfigRealTimeAnswer(context);
            default:
                return null;
        }
    }

}
