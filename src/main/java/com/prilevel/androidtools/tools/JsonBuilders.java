/*
 * Builds Gson instances that rename fields with a prefix-stripping strategy, skip fields marked
 * with Exclude and convert DateTimeHolder through its own serializer and deserializer. getDefault
 * returns a fresh builder so callers can add settings, and getAdapter builds a ready Gson from it.
 * Subclasses can swap the naming through getNamingStrategy. The class is reached through a static
 * instance installed with setInstance, and its naming also needs Functions.getInstance() to be
 * set.
 */
package com.prilevel.androidtools.tools;

import com.prilevel.androidtools.holder.DateTimeHolder;
import com.prilevel.androidtools.json.Exclude;
import com.prilevel.androidtools.json.deserializer.DateTimeJsonDeserializer;
import com.prilevel.androidtools.json.serializer.DateTimeJsonSerializer;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;

public class JsonBuilders {

    private static JsonBuilders _instance;

    public static JsonBuilders getInstance() {
        return _instance;
    }

    public static void setInstance(JsonBuilders instance) {
        _instance = instance;
    }

    /**
     * Each call returns a new builder, so settings one caller adds do not reach other callers.
     */
    public GsonBuilder getDefault() {
        return new GsonBuilder()
                .setFieldNamingStrategy(getNamingStrategy())
                .setExclusionStrategies(new AnnotationExclusionStrategy())
                .registerTypeAdapter(DateTimeHolder.class, new DateTimeJsonSerializer())
                .registerTypeAdapter(DateTimeHolder.class, new DateTimeJsonDeserializer());
    }

    public Gson getAdapter() {
        return getDefault().create();
    }

    /**
     * A subclass can return another strategy here, and both getDefault and getAdapter then use it.
     */
    protected FieldNamingStrategy getNamingStrategy() {
        return new CustomNamingStrategy();
    }

    /* private classes */
    private class AnnotationExclusionStrategy implements ExclusionStrategy {
        /**
         * Never skips whole types; only fields carrying Exclude are left out, in both
         * serialization and deserialization.
         */
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }

        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Exclude.class) != null;
        }
    }

    private class CustomNamingStrategy implements FieldNamingStrategy {
        public String translateName(Field f) {
            // Strips a leading "_", or "_is" before a capital, and lowers the first letter: "_isActive"
            // becomes "active", "_name" becomes "name", "_issue" becomes "issue". Requires
            // Functions.getInstance() to be set.
            return Functions.getInstance().decapitalize(f.getName().replaceFirst("^(_(is(?=[A-Z]))?)", ""));
        }
    }
}
