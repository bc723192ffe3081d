// Small stand-in for MPAndroidChart's Highlight, with only the members this app calls.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.components.YAxis;

/**
 * A selected entry: its values, its data set and that set's axis.
 */
public class Highlight {
    private final float _x;
    private final float _y;
    private final int _dataSetIndex;
    private final YAxis.AxisDependency _axis;

    public Highlight(float x, float y, int dataSetIndex, YAxis.AxisDependency axis) {
        _x = x;
        _y = y;
        _dataSetIndex = dataSetIndex;
        _axis = axis;
    }

    public float getX() {
        return _x;
    }

    public float getY() {
        return _y;
    }

    public int getDataSetIndex() {
        return _dataSetIndex;
    }

    public YAxis.AxisDependency getAxis() {
        return _axis;
    }
}
