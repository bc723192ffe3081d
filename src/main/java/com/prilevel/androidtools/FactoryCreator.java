/*
 * Static registry keyed by a class's simple name. getFactory runs the registered callback with the
 * given arguments and casts the result to that class. Two classes with the same simple name share
 * one entry, and the later registration replaces the earlier.
 */
package com.prilevel.androidtools;

import java.util.HashMap;
import java.util.Map;

public class FactoryCreator {
	private static Map<String, CreateFactory> _factories = new HashMap<>();

	public interface CreateFactory {
		Object createFactory(Object... value);
	}

	public static <T> void registerFactory(Class<T> clazz, CreateFactory factory) {
		_factories.put(clazz.getSimpleName(), factory);
	}

	public static <T> T getFactory(Class<T> clazz, Object... value) {
		return clazz.cast(_factories.get(clazz.getSimpleName()).createFactory(value));
	}
}
