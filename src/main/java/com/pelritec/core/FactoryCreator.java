/*
 * Static registry of factory callbacks keyed by class simple name; getFactory runs the registered
 * callback with its parameters and casts the result.
 */
package com.pelritec.core;

import java.util.HashMap;
import java.util.Map;

public class FactoryCreator {
    
    public interface CreateFactory {
        Object createFactory (Object ... parameters);
    }
    
    private static Map<String,CreateFactory> _factories = new HashMap<>();
    
    public static <T> void registerFactory (Class<T> clazz, CreateFactory createFactory) {
        _factories.put(clazz.getSimpleName(), createFactory);
    }
    
    public static <T> T getFactory (Class<T> clazz, Object... parameters) {
        // An unregistered class makes get return null, which throws NullPointerException here; a
        // result of the wrong type throws ClassCastException.
        return clazz.cast(_factories.get(clazz.getSimpleName()).createFactory(parameters));
    }
}
