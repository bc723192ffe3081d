/*
 * Enum-style channel description: name() plus id, title resource, priority and sound.
 */
package com.prilevel.androidtools.interfaces;

public interface NOTIFICATION_CHANNEL {
    String name();
    int getId();
    int getTitleResId();
    int getPriority();
    int getSound();
}
