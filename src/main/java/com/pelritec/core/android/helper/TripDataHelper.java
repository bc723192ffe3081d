package com.pelritec.core.android.helper;

import com.pelritec.core.android.holder.TripDataHolder;
import com.pelritec.core.android.holder.TripEventHolder;
import com.pelritec.core.android.holder.TripPointHolder;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

/** Hilfsklasse für Fahrtendaten */
public class TripDataHelper
{
    /**
     * Number of stationary points kept before the first movement and after the last.
     */
    private static final int CHART_VALUES_THRESHOLD = 5;

    private TripDataHolder _tripData;
    private List<TripPointHolder> _chartValues;

    public TripDataHolder getTripData() { return _tripData; }

    public List<TripPointHolder> getChartValues() { return _chartValues; }

    /**
     * Konstruktor mit Fahrdaten
     * @param tripData
     *        Fahrdaten
     */
    public TripDataHelper(TripDataHolder tripData)
    {
        _tripData = tripData;
        _chartValues = getChartsValues(tripData.getPoints());
    }

    /** Gibt die Fahrt-Punkte zurück */
    public List<TripPointHolder> getPoints() { return _tripData.getPoints(); }

    /** Gibt die Fahrt-Ereignisse zurück */
    public List<TripEventHolder> getEvents() { return _tripData.getEvents(); }

    /**
     * Gibt den Fahrdaten zu einer Position zurück
     * @param position
     *        Position
     * @return Fahrdaten
     */
    public TripPointHolder getPoint(int position)
    {
        // Positions index the chart points and match the x values from addChartsValues, not the
        // raw trip points. An out-of-range position gives null.
        return position >= 0 && position < _chartValues.size() ? _chartValues.get(position) : null;
    }

    /** Gibt den ersten Punkt zurück */
    public TripPointHolder getPointFirst()
    {
        List<TripPointHolder> points = getPoints();
        return points.size() > 0 ? points.get(0) : null;
    }

    /** Gibt den letzten Punkt zurück */
    public TripPointHolder getPointLast()
    {
        List<TripPointHolder> points = getPoints();
        return points.size() > 0 ? points.get(points.size() - 1) : null;
    }

    /** Bereitet die Daten für Diagramm auf */
    public void addChartsValues(List<Entry> speedValues, List<Entry> gasolineValues)
    {
        for (int i = 0; i < _chartValues.size(); i++) {
            addChartValue(i, speedValues, gasolineValues);
        }
    }

    /** Bereitet die Daten für Diagramm auf */
    private List<TripPointHolder> getChartsValues(List<TripPointHolder> scrTripPoints)
    {
        List<TripPointHolder> chartPoints = new ArrayList<>();
        // If no point moves, start is 0 and end is size, so every point is kept.
        int startPosition = getFirstPointPosition(scrTripPoints);
        int endPosition = getLastPointPosition(scrTripPoints, startPosition);
        TripPointHolder point;
        TripPointHolder lastPoint = null;

        for (int i = startPosition; i < endPosition; i++) {
            point = scrTripPoints.get(i);
            // Stationary stretches are thinned. Example: speeds 10,0,0,0,20 yield 10,0,0,20. The
            // first stop point is kept because the previous point moved, and the last one is added
            // back before 20 unless it is already there. Within the final five positions every
            // point is kept.
            if (lastPoint == null
                || point.getSpeed() > 0 || lastPoint.getSpeed() > 0 || i + CHART_VALUES_THRESHOLD >= endPosition) {
                if (lastPoint != null && lastPoint.getSpeed() == 0 && point.getSpeed() > 0
                    && chartPoints.get(chartPoints.size() - 1) != lastPoint) {
                    chartPoints.add(lastPoint);
                }
                chartPoints.add(point);
            }

            // lastPoint stays null until the first moving point, so leading stationary points are
            // all kept.
            if (point.getSpeed() > 0 || lastPoint != null) {
                lastPoint = point;
            }
        }

        return chartPoints;
    }

    /** Sucht nach dem ersten Punktindex mit Geschwindigkeit über Null, abzüglich des Schwellwerts */
    private int getFirstPointPosition(List<TripPointHolder> scrTripPoints)
    {
        int size = scrTripPoints.size();

        for (int i = 0; i < size; i++) {
            if (scrTripPoints.get(i).getSpeed() > 0) {
                // Example: a first moving point at 12 gives 7; at 3 it gives 0.
                return i - CHART_VALUES_THRESHOLD > 0 ? i - CHART_VALUES_THRESHOLD : 0;
            }
        }

        return 0;
    }

    /** Sucht nach dem letzten Punktindex mit Geschwindigkeit über Null, zuzüglich des Schwellwerts */
    private int getLastPointPosition(List<TripPointHolder> scrTripPoints, int firstPosition)
    {
        int size = scrTripPoints.size();

        // The search stops above firstPosition, and the result is an exclusive end. Example: size
        // 100 with the last moving point at 90 gives 95; at 97 it gives 100.
        for (int i = size - 1; i > firstPosition && i > 0; i--) {
            if (scrTripPoints.get(i).getSpeed() > 0) {
                return i + CHART_VALUES_THRESHOLD < size ? i + CHART_VALUES_THRESHOLD : size;
            }
        }

        return size;
    }

    /**
     * Schreibt die Diagrammsdaten in die Listen
     * @param position
     *        Position
     * @param speedValues
     *        Geschwindigkeit-Werte
     * @param gasolineValues
     *        Benzin-Werte
     */
    private void addChartValue(int position, List<Entry> speedValues, List<Entry> gasolineValues)
    {
        TripPointHolder point = _chartValues.get(position);
        // x is the index in the chart points, so getPoint(x) returns the same point stored as the
        // entry's data.
        float x = position;

        speedValues.add(new Entry(x, point.getSpeed(), point));
        gasolineValues.add(new Entry(x, point.getFuel(), point));
    }
}
