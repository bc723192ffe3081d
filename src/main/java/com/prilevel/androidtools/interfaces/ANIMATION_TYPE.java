/*
 * An enum can implement this through its own name() method.
 */
package com.prilevel.androidtools.interfaces;

public interface ANIMATION_TYPE {
    String name();
}
