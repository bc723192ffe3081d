/*
 * Gson serializer that writes a DateTimeHolder as its bare timestamp number.
 * DateTimeJsonDeserializer reads that form back through getAsString.
 */
package com.prilevel.androidtools.json.serializer;

import com.prilevel.androidtools.holder.DateTimeHolder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class DateTimeJsonSerializer implements JsonSerializer<DateTimeHolder> {

    @Override
    public JsonElement serialize(DateTimeHolder src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getTimestamp());
    }
}
