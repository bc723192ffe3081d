/*
 * An enum can implement this through its own ordinal() method.
 */
package com.prilevel.androidtools.interfaces;

public interface FRAGMENT {
    int ordinal();
}
