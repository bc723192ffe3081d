/*
 * Enums for animation direction and verification status.
 */
package com.prilevel.androidtools.constants;

/**
 * A class for storing the enum values.
 */

public class EnumConstants {
    public enum ANIMATION_TYPE implements com.prilevel.androidtools.interfaces.ANIMATION_TYPE {NONE, RIGHT_TO_LEFT, LEFT_TO_RIGHT, TOP_TO_BOTTOM}

    public enum VERIFY_STATUS {
        UNKNOWN, OK, WARNING, ERROR;

        public int getValue() {
            // Shifts the ordinal down by one: UNKNOWN is -1, OK 0, WARNING 1, ERROR 2.
            return ordinal() - 1;
        }
    }

}
