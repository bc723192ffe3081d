// Small stand-in for MPAndroidChart's MarkerView, with only the members this app calls.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * A marker made of the layout it is given. Subclasses fill in the layout's views in
 * refreshContent and then call it here, which measures and lays out the marker.
 */
public class MarkerView extends RelativeLayout implements IMarker {
    private LineChart _chartView;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /**
     * The chart the marker is drawn on; it keeps the marker inside the chart's width.
     */
    public void setChartView(LineChart chart) {
        _chartView = chart;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Draws the marker centred above the point, or below it when there is no room above.
     */
    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        float x = posX - getWidth() / 2f;
        float y = posY - getHeight();
        if (_chartView != null) x = Math.max(0f, Math.min(x, _chartView.getWidth() - getWidth()));
        if (y < 0f) y = posY;
        int saveCount = canvas.save();
        canvas.translate(x, y);
        draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
