/*
 * Reads Gson trees leniently. Every accessor but has wraps its lookup in a try and returns a
 * fallback instead of throwing when the input is null or malformed, when a key or index is
 * missing, or when the element has the wrong type. The fallbacks are null for objects, arrays and
 * string lists, "" for strings, false for booleans and -1 for numbers, so a real -1 in the data
 * cannot be told apart from a missing value.
 */
package com.prilevel.androidtools.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class JsonFunctions {

    /**
     * Malformed text gives null, and so does text whose root is an array or a primitive.
     */
    public static JsonObject getJsonObject(String data) {
        JsonObject json = null;
        try {
            json = new JsonParser().parse(data).getAsJsonObject();
        } catch (Exception e) {
        }
        return json;
    }

    public static JsonObject getJsonObject(JsonArray data, int position) {
        JsonObject json = null;
        try {
            json = data.get(position).getAsJsonObject();
        } catch (Exception e) {
        }
        return json;
    }

    public static JsonObject getJsonObject(JsonObject data, String name) {
        JsonObject json = null;
        try {
            json = data.getAsJsonObject(name);
        } catch (Exception e) {
        }
        return json;
    }

    public static JsonArray getJsonArray(String data) {
        JsonArray json = null;
        try {
            json = new JsonParser().parse(data).getAsJsonArray();
        } catch (Exception e) {
        }
        return json;
    }

    public static JsonArray getJsonArray(JsonObject data, String name) {
        JsonArray json = null;
        try {
            json = data.getAsJsonArray(name);
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * A missing key or a JSON null gives "". A number comes back as its text, so 5 gives "5".
     */
    public static String getString(JsonObject data, String name) {
        String res = "";
        try {
            res = data.get(name).getAsString();
        } catch (Exception ignored) {

        }
        return res;
    }

    public static String getString(JsonArray data, int position) {
        String res = "";
        try {
            res = data.get(position).getAsString();
        } catch (Exception ignored) {

        }
        return res;
    }

    /**
     * All or nothing: if any element cannot be read as a string, such as a nested object, the
     * partial list is dropped and null is returned. A null array also gives null.
     */
    public static List<String> getStringArray(JsonArray data) {
        List<String> ret = new ArrayList<>();
        try {
            for (JsonElement el : data) {
                ret.add(el.getAsString());
            }
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

    public static boolean getBoolean(JsonObject data, String name) {
        boolean res = false;
        try {
            res = data.get(name).getAsBoolean();
        } catch (Exception ignored) {

        }
        return res;
    }

    public static double getDouble(JsonObject data, String name) {
        double res = -1;
        try {
            res = data.get(name).getAsDouble();
        } catch (Exception ignored) {

        }
        return res;
    }

    /**
     * A missing key, a JSON null or non-numeric text all give -1.
     */
    public static int getInt(JsonObject data, String name) {
        int res = -1;
        try {
            res = data.get(name).getAsInt();
        } catch (Exception ignored) {

        }
        return res;
    }

    public static int getInt(JsonArray data, int position) {
        int res = -1;
        try {
            res = data.get(position).getAsInt();
        } catch (Exception ignored) {

        }
        return res;
    }

    public static long getLong(JsonObject data, String name) {
        long res = -1;
        try {
            res = data.get(name).getAsLong();
        } catch (Exception ignored) {

        }
        return res;
    }

    /**
     * There is no try here, so a null data throws, unlike the other accessors.
     */
    public static boolean has(JsonObject data, String name) {
        return data.has(name);
    }
}
