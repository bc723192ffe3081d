/*
 * Gson deserializer that reads a JSON value as text, converts it with Functions.toLong and wraps
 * the number in a DateTimeHolder.
 */
package com.prilevel.androidtools.json.deserializer;

import com.prilevel.androidtools.holder.DateTimeHolder;
import com.prilevel.androidtools.tools.Functions;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class DateTimeJsonDeserializer implements JsonDeserializer<DateTimeHolder> {
    @Override
    public DateTimeHolder deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        long timestamp = Functions.getInstance().toLong(json.getAsString(), -1L);
        // toLong is given -1 as its fallback, and any result of zero or less yields null instead
        // of a holder.
        return timestamp > 0 ? new DateTimeHolder(timestamp) : null;
    }
}
