// Small stand-in for MPAndroidChart's XAxis, with only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * The x axis. Its labels are drawn at the top, inside the chart.
 */
public class XAxis extends AxisBase {
    public enum XAxisPosition {
        TOP_INSIDE
    }

    private XAxisPosition _position = XAxisPosition.TOP_INSIDE;

    public void setPosition(XAxisPosition position) {
        _position = position;
    }
}
