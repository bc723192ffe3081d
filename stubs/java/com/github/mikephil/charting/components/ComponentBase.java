// Small stand-in for MPAndroidChart's ComponentBase, with only the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * What every chart component has: an enabled flag, a text colour and a vertical text offset (dp).
 */
public abstract class ComponentBase {
    private boolean _isEnabled = true;
    private int _textColor = Color.BLACK;
    private float _yOffset = 5f;

    public void setEnabled(boolean enabled) {
        _isEnabled = enabled;
    }

    public boolean isEnabled() {
        return _isEnabled;
    }

    public void setTextColor(int color) {
        _textColor = color;
    }

    public int getTextColor() {
        return _textColor;
    }

    public void setYOffset(float yOffset) {
        _yOffset = yOffset;
    }

    public float getYOffset() {
        return _yOffset;
    }
}
