// Small stand-in for MPAndroidChart's LineDataSet, with only the members this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

/**
 * A labelled list of entries drawn as one line, scaled against the axis it depends on.
 */
public class LineDataSet {
    private final List<Entry> _entries;
    private final String _label;
    private YAxis.AxisDependency _axisDependency = YAxis.AxisDependency.LEFT;
    private int _color = Color.BLACK;
    private int _fillColor = Color.BLACK;
    private int _fillAlpha = 0x55;
    private int _highLightColor = Color.GRAY;
    private float _lineWidth = 1f;
    private boolean _isDrawFilled = false;
    // Circles and values are switched off by the app; the chart draws neither.
    private boolean _isDrawCircles = true;
    private boolean _isDrawCircleHole = true;
    private boolean _isDrawValues = true;

    public LineDataSet(List<Entry> entries, String label) {
        // A null list is kept as it is here, so getEntryCount and getEntryForIndex then throw,
        // unlike MPAndroidChart, which puts an empty list in its place.
        _entries = entries;
        _label = label;
    }

    public String getLabel() {
        return _label;
    }

    public int getEntryCount() {
        return _entries.size();
    }

    public Entry getEntryForIndex(int index) {
        return _entries.get(index);
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        _axisDependency = axisDependency;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return _axisDependency;
    }

    public void setColor(int color) {
        _color = color;
    }

    public int getColor() {
        return _color;
    }

    public void setFillColor(int color) {
        _fillColor = color;
    }

    public int getFillColor() {
        return _fillColor;
    }

    /**
     * @param alpha 0 to 255
     */
    public void setFillAlpha(int alpha) {
        _fillAlpha = alpha;
    }

    public int getFillAlpha() {
        return _fillAlpha;
    }

    public void setHighLightColor(int color) {
        _highLightColor = color;
    }

    public int getHighLightColor() {
        return _highLightColor;
    }

    public void setLineWidth(float width) {
        _lineWidth = width;
    }

    public float getLineWidth() {
        return _lineWidth;
    }

    public void setDrawFilled(boolean enabled) {
        _isDrawFilled = enabled;
    }

    public boolean isDrawFilledEnabled() {
        return _isDrawFilled;
    }

    public void setDrawCircles(boolean enabled) {
        _isDrawCircles = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        _isDrawCircleHole = enabled;
    }

    public void setDrawValues(boolean enabled) {
        _isDrawValues = enabled;
    }
}
