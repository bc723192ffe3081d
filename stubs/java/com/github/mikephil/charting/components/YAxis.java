// Small stand-in for MPAndroidChart's YAxis, with only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * A y axis on the left or right side. Its labels are drawn inside the chart.
 */
public class YAxis extends AxisBase {
    public enum AxisDependency {
        LEFT,
        RIGHT
    }

    public enum YAxisLabelPosition {
        INSIDE_CHART
    }

    private final AxisDependency _axisDependency;
    private YAxisLabelPosition _position = YAxisLabelPosition.INSIDE_CHART;

    public YAxis(AxisDependency axisDependency) {
        _axisDependency = axisDependency;
    }

    public AxisDependency getAxisDependency() {
        return _axisDependency;
    }

    public void setPosition(YAxisLabelPosition position) {
        _position = position;
    }
}
