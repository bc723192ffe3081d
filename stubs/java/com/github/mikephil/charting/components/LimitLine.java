// Small stand-in for MPAndroidChart's LimitLine, with only the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

/**
 * A horizontal line at a value of a y axis, plain or dashed.
 */
public class LimitLine extends ComponentBase {
    private final float _limit;
    private float _lineWidth = 2f;
    private int _lineColor = Color.RED;
    private DashPathEffect _dashPathEffect = null;

    public LimitLine(float limit) {
        _limit = limit;
    }

    public float getLimit() {
        return _limit;
    }

    /**
     * @param width in dp
     */
    public void setLineWidth(float width) {
        _lineWidth = width;
    }

    public float getLineWidth() {
        return _lineWidth;
    }

    public void setLineColor(int color) {
        _lineColor = color;
    }

    public int getLineColor() {
        return _lineColor;
    }

    /**
     * Dashes of lineLength, gaps of spaceLength, starting at phase (px).
     */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        _dashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    /**
     * Null for a plain line.
     */
    public DashPathEffect getDashPathEffect() {
        return _dashPathEffect;
    }
}
