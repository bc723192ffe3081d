// Small stand-in for MPAndroidChart's AxisBase, with only the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * What the x and y axes share: labels, grid lines and limit lines.
 */
public abstract class AxisBase extends ComponentBase {
    private ValueFormatter _valueFormatter;
    private int _gridColor = Color.GRAY;
    private float _gridLineWidth = 1f;
    private boolean _isDrawGridLines = true;
    private boolean _isDrawAxisLine = true;
    private boolean _isCenterAxisLabels = false;
    private boolean _isGranularityEnabled = false;
    private boolean _isDrawLimitLinesBehindData = false;
    private int _labelCount = 6;
    private final List<LimitLine> _limitLines = new ArrayList<>();

    /**
     * The default formatter prints the value rounded to a whole number.
     */
    public AxisBase() {
        _valueFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf(Math.round(value));
            }
        };
    }

    public void setValueFormatter(ValueFormatter formatter) {
        _valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return _valueFormatter;
    }

    public void setGridColor(int color) {
        _gridColor = color;
    }

    public int getGridColor() {
        return _gridColor;
    }

    /**
     * @param width in dp
     */
    public void setGridLineWidth(float width) {
        _gridLineWidth = width;
    }

    public float getGridLineWidth() {
        return _gridLineWidth;
    }

    public void setDrawGridLines(boolean enabled) {
        _isDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return _isDrawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        _isDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return _isDrawAxisLine;
    }

    /**
     * Centred labels sit between two grid lines instead of on them.
     */
    public void setCenterAxisLabels(boolean enabled) {
        _isCenterAxisLabels = enabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return _isCenterAxisLabels;
    }

    /**
     * With granularity the labels of a y axis step by whole numbers.
     */
    public void setGranularityEnabled(boolean enabled) {
        _isGranularityEnabled = enabled;
    }

    public boolean isGranularityEnabled() {
        return _isGranularityEnabled;
    }

    public void setLabelCount(int count) {
        _labelCount = count;
    }

    public int getLabelCount() {
        return _labelCount;
    }

    public void addLimitLine(LimitLine limitLine) {
        _limitLines.add(limitLine);
    }

    public List<LimitLine> getLimitLines() {
        return _limitLines;
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
        _isDrawLimitLinesBehindData = enabled;
    }

    public boolean isDrawLimitLinesBehindDataEnabled() {
        return _isDrawLimitLinesBehindData;
    }
}
