// Small stand-in for MPAndroidChart's Entry, with only the members this app calls.
package com.github.mikephil.charting.data;

/**
 * One point of a data set: x, y and an object the caller attaches to it.
 */
public class Entry {
    private final float _x;
    private final float _y;
    private final Object _data;

    public Entry(float x, float y, Object data) {
        _x = x;
        _y = y;
        _data = data;
    }

    public float getX() {
        return _x;
    }

    public float getY() {
        return _y;
    }

    public Object getData() {
        return _data;
    }
}
