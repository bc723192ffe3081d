// Small stand-in for MPAndroidChart's LineData, with only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets a LineChart shows.
 */
public class LineData {
    private final List<LineDataSet> _dataSets = new ArrayList<>();

    public LineData() {
    }

    public void addDataSet(LineDataSet dataSet) {
        if (dataSet != null) _dataSets.add(dataSet);
    }

    public boolean removeDataSet(LineDataSet dataSet) {
        return _dataSets.remove(dataSet);
    }

    public boolean contains(LineDataSet dataSet) {
        return _dataSets.contains(dataSet);
    }

    /**
     * Removes every data set.
     */
    public void clearValues() {
        _dataSets.clear();
    }

    public int getDataSetCount() {
        return _dataSets.size();
    }

    public LineDataSet getDataSetByIndex(int index) {
        return (index >= 0 && index < _dataSets.size()) ? _dataSets.get(index) : null;
    }
}
