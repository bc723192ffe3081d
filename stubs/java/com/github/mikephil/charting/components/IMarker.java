// Small stand-in for MPAndroidChart's IMarker, with only the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * What the chart draws at a highlighted entry.
 */
public interface IMarker {
    /**
     * Called before each draw with the entry it is drawn for.
     */
    void refreshContent(Entry e, Highlight highlight);

    /**
     * Draws the marker at the entry's point (px) on the chart's canvas.
     */
    void draw(Canvas canvas, float posX, float posY);
}
