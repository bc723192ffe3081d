// Small stand-in for MPAndroidChart's LineChart, with only the members this app calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Draws its data sets as lines over the x range of all entries and one y range per axis, with
 * grid lines, axis labels, limit lines and a legend. A tap selects the entry nearest by x, tells
 * the listener and shows the marker there; a tap on the selected entry or where there is none
 * selects nothing. Dragging highlights as the finger moves. The chart does not pan or zoom: the
 * drag, scale, friction, grid background and auto-scale settings are only kept.
 */
public class LineChart extends View {
    /**
     * Space (share of the range) kept above and below the entries of each y axis.
     */
    private static final float Y_SPACE = 0.1f;
    private static final float TEXT_SIZE_DP = 10f;

    private LineData _data;
    private final Description _description = new Description();
    private final Legend _legend = new Legend();
    private final XAxis _xAxis = new XAxis();
    private final YAxis _axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis _axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private IMarker _marker;
    private OnChartValueSelectedListener _listener;
    private Highlight[] _highlights;
    private String _noDataText = "No chart data available.";
    private int _noDataTextColor = Color.BLACK;
    private boolean _isTouchEnabled = true;
    private boolean _isDragEnabled = true;
    private boolean _isHighlightPerDragEnabled = true;
    private boolean _isScaleXEnabled = true;
    private boolean _isScaleYEnabled = true;
    private boolean _isDrawGridBackground = false;
    private boolean _isAutoScaleMinMaxEnabled = false;
    private float _dragDecelerationFrictionCoef = 0.9f;
    private float _offsetLeft = 0f;
    private float _offsetTop = 0f;
    private float _offsetRight = 0f;
    private float _offsetBottom = 0f;
    /**
     * Animated from 0 to 1 by animateY; every y value is drawn multiplied by it.
     */
    private float _phaseY = 1f;
    //ranges, computed from the data by calcMinMax; y ranges are indexed by AxisDependency ordinal
    private final RectF _content = new RectF();
    private float _xMin;
    private float _xMax;
    private final float[] _yMin = new float[2];
    private final float[] _yMax = new float[2];
    private final boolean[] _hasAxis = new boolean[2];
    //touch
    private final int _touchSlop;
    private float _touchStartX;
    private float _touchStartY;
    private boolean _isDragging;
    private final float _density;
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Only this two-argument constructor exists; the library's LineChart can also be built from a
     * Context alone.
     */
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        _density = getResources().getDisplayMetrics().density;
        _touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        _textPaint.setTextSize(TEXT_SIZE_DP * _density);
    }

    public void setData(LineData data) {
        _data = data;
        invalidate();
    }

    public LineData getData() {
        return _data;
    }

    public LineData getLineData() {
        return _data;
    }

    /**
     * Ranges are computed from the data at each draw and touch, so a change only needs a redraw.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public Description getDescription() {
        return _description;
    }

    public Legend getLegend() {
        return _legend;
    }

    public XAxis getXAxis() {
        return _xAxis;
    }

    public YAxis getAxisLeft() {
        return _axisLeft;
    }

    public YAxis getAxisRight() {
        return _axisRight;
    }

    public void setMarker(IMarker marker) {
        _marker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        _listener = listener;
    }

    /**
     * Highlights the given values, or none for null, without telling the listener.
     */
    public void highlightValues(Highlight[] highs) {
        _highlights = highs;
        invalidate();
    }

    public void setNoDataText(String text) {
        _noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        _noDataTextColor = color;
    }

    public void setTouchEnabled(boolean enabled) {
        _isTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        _isDragEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        _isHighlightPerDragEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        _isScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        _isScaleYEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        _isDrawGridBackground = enabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        _isAutoScaleMinMaxEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        // Stored as given, whereas the library clamps the coefficient to between 0 and 0.999.
        _dragDecelerationFrictionCoef = coef;
    }

    /**
     * Space (px) between the view's edges and the area the data is drawn in.
     */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        _offsetLeft = left;
        _offsetTop = top;
        _offsetRight = right;
        _offsetBottom = bottom;
        invalidate();
    }

    /**
     * Grows the drawn y values from 0 to their value over the duration.
     */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                _phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!_isTouchEnabled || (_data == null)) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _touchStartX = x;
                _touchStartY = y;
                _isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(x - _touchStartX, y - _touchStartY) > _touchSlop) _isDragging = true;
                if (_isDragging && _isDragEnabled && _isHighlightPerDragEnabled) {
                    Highlight h = getHighlightByTouchPoint(x, y);
                    if ((h != null) && !isHighlighted(h)) select(h);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!_isDragging) {
                    Highlight h = getHighlightByTouchPoint(x, y);
                    select(((h == null) || isHighlighted(h)) ? null : h);
                }
                break;
        }
        return true;
    }

    /**
     * Highlights h, or nothing for null, and tells the listener.
     */
    private void select(Highlight h) {
        _highlights = (h == null) ? null : new Highlight[]{h};
        invalidate();
        if (_listener == null) return;
        if (h == null) _listener.onNothingSelected();
        else _listener.onValueSelected(getEntry(h), h);
    }

    private boolean isHighlighted(Highlight h) {
        return (_highlights != null) && (_highlights.length > 0)
                && (_highlights[0].getDataSetIndex() == h.getDataSetIndex())
                && (_highlights[0].getX() == h.getX());
    }

    /**
     * The entry nearest to x, and of those the one nearest to y; null when there is no entry.
     */
    private Highlight getHighlightByTouchPoint(float x, float y) {
        // Unlike the library, which ignores entries beyond its maximum highlight distance, here
        // the nearest entry counts however far away the touch is.
        if (!calcMinMax()) return null;
        Highlight best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int i = 0; i < _data.getDataSetCount(); i++) {
            LineDataSet set = _data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float px = xToPx(e.getX());
                float py = yToPx(e.getY() * _phaseY, set.getAxisDependency());
                float dx = Math.abs(px - x);
                float dy = Math.abs(py - y);
                if ((dx < bestDx) || ((dx == bestDx) && (dy < bestDy))) {
                    best = new Highlight(e.getX(), e.getY(), i, set.getAxisDependency());
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        return best;
    }

    private Entry getEntry(Highlight h) {
        LineDataSet set = _data.getDataSetByIndex(h.getDataSetIndex());
        if (set == null) return null;
        for (int j = 0; j < set.getEntryCount(); j++) {
            Entry e = set.getEntryForIndex(j);
            if ((e.getX() == h.getX()) && (e.getY() == h.getY())) return e;
        }
        return null;
    }

    /**
     * Sets the content area and the x and y ranges from the data.
     *
     * @return false when there is no entry to draw
     */
    private boolean calcMinMax() {
        _content.set(_offsetLeft, _offsetTop, getWidth() - _offsetRight, getHeight() - _offsetBottom);
        _xMin = Float.MAX_VALUE;
        _xMax = -Float.MAX_VALUE;
        for (int a = 0; a < 2; a++) {
            _yMin[a] = Float.MAX_VALUE;
            _yMax[a] = -Float.MAX_VALUE;
            _hasAxis[a] = false;
        }
        boolean hasEntries = false;
        for (int i = 0; (_data != null) && (i < _data.getDataSetCount()); i++) {
            LineDataSet set = _data.getDataSetByIndex(i);
            int a = set.getAxisDependency().ordinal();
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                _xMin = Math.min(_xMin, e.getX());
                _xMax = Math.max(_xMax, e.getX());
                _yMin[a] = Math.min(_yMin[a], e.getY());
                _yMax[a] = Math.max(_yMax[a], e.getY());
                _hasAxis[a] = true;
                hasEntries = true;
            }
        }
        if (!hasEntries) return false;
        // A single x or y value is drawn in the middle of a range of 2.
        if (_xMin == _xMax) {
            _xMin -= 1f;
            _xMax += 1f;
        }
        for (int a = 0; a < 2; a++) {
            if (!_hasAxis[a]) continue;
            float space = (_yMax[a] - _yMin[a]) * Y_SPACE;
            if (space == 0f) space = 1f;
            _yMin[a] -= space;
            _yMax[a] += space;
        }
        return true;
    }

    private float xToPx(float x) {
        return _content.left + (x - _xMin) / (_xMax - _xMin) * _content.width();
    }

    private float yToPx(float y, YAxis.AxisDependency axis) {
        int a = axis.ordinal();
        return _content.bottom - (y - _yMin[a]) / (_yMax[a] - _yMin[a]) * _content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!calcMinMax()) {
            _textPaint.setColor(_noDataTextColor);
            _textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(_noDataText, getWidth() / 2f, getHeight() / 2f, _textPaint);
            return;
        }
        drawXAxis(canvas);
        drawYAxis(canvas, _axisLeft);
        drawYAxis(canvas, _axisRight);
        drawLimitLines(canvas, true);
        for (int i = 0; i < _data.getDataSetCount(); i++) drawDataSet(canvas, _data.getDataSetByIndex(i));
        drawLimitLines(canvas, false);
        drawLegend(canvas);
        drawHighlights(canvas);
    }

    /**
     * Grid lines split the x range into label count parts; centred labels sit between them.
     */
    private void drawXAxis(Canvas canvas) {
        if (!_xAxis.isEnabled()) return;
        int count = Math.max(1, _xAxis.getLabelCount());
        float interval = (_xMax - _xMin) / count;
        setLinePaint(_xAxis.getGridColor(), _xAxis.getGridLineWidth());
        if (_xAxis.isDrawGridLinesEnabled()) {
            for (int i = 0; i <= count; i++) {
                float px = xToPx(_xMin + i * interval);
                canvas.drawLine(px, _content.top, px, _content.bottom, _paint);
            }
        }
        if (_xAxis.isDrawAxisLineEnabled()) canvas.drawLine(_content.left, _content.top, _content.right, _content.top, _paint);
        _textPaint.setColor(_xAxis.getTextColor());
        _textPaint.setTextAlign(Paint.Align.CENTER);
        float baseline = _content.top + _textPaint.getTextSize() + _xAxis.getYOffset() * _density;
        float shift = _xAxis.isCenterAxisLabelsEnabled() ? 0.5f : 0f;
        for (int i = 0; i + shift <= count; i++) {
            float value = _xMin + (i + shift) * interval;
            canvas.drawText(_xAxis.getValueFormatter().getFormattedValue(value), xToPx(value), baseline, _textPaint);
        }
    }

    /**
     * Labels (and grid lines) at the multiples of an interval that gives about label count labels;
     * with granularity the interval is a whole number.
     */
    private void drawYAxis(Canvas canvas, YAxis axis) {
        YAxis.AxisDependency dependency = axis.getAxisDependency();
        int a = dependency.ordinal();
        if (!axis.isEnabled() || !_hasAxis[a]) return;
        boolean isLeft = dependency == YAxis.AxisDependency.LEFT;
        float interval = (_yMax[a] - _yMin[a]) / Math.max(1, axis.getLabelCount() - 1);
        if (axis.isGranularityEnabled()) interval = Math.max(1f, Math.round(interval));
        setLinePaint(axis.getGridColor(), axis.getGridLineWidth());
        if (axis.isDrawAxisLineEnabled()) {
            float px = isLeft ? _content.left : _content.right;
            canvas.drawLine(px, _content.top, px, _content.bottom, _paint);
        }
        _textPaint.setColor(axis.getTextColor());
        _textPaint.setTextAlign(isLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);
        float textX = isLeft ? _content.left + 5f * _density : _content.right - 5f * _density;
        for (float value = (float) Math.ceil(_yMin[a] / interval) * interval; value <= _yMax[a]; value += interval) {
            float py = yToPx(value, dependency);
            if (axis.isDrawGridLinesEnabled()) canvas.drawLine(_content.left, py, _content.right, py, _paint);
            canvas.drawText(axis.getValueFormatter().getFormattedValue(value), textX,
                    py + _textPaint.getTextSize() / 3f + axis.getYOffset() * _density, _textPaint);
        }
    }

    private void drawLimitLines(Canvas canvas, boolean isBehindData) {
        for (YAxis axis : new YAxis[]{_axisLeft, _axisRight}) {
            if (!_hasAxis[axis.getAxisDependency().ordinal()] || (axis.isDrawLimitLinesBehindDataEnabled() != isBehindData)) continue;
            for (LimitLine line : axis.getLimitLines()) {
                float py = yToPx(line.getLimit(), axis.getAxisDependency());
                setLinePaint(line.getLineColor(), line.getLineWidth());
                _paint.setPathEffect(line.getDashPathEffect());
                // A path, as a dash effect may not apply to drawLine.
                Path path = new Path();
                path.moveTo(_content.left, py);
                path.lineTo(_content.right, py);
                canvas.drawPath(path, _paint);
                _paint.setPathEffect(null);
            }
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        if (set.getEntryCount() == 0) return;
        Path line = new Path();
        for (int j = 0; j < set.getEntryCount(); j++) {
            Entry e = set.getEntryForIndex(j);
            float px = xToPx(e.getX());
            float py = yToPx(e.getY() * _phaseY, set.getAxisDependency());
            if (j == 0) line.moveTo(px, py);
            else line.lineTo(px, py);
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(xToPx(set.getEntryForIndex(set.getEntryCount() - 1).getX()), _content.bottom);
            fill.lineTo(xToPx(set.getEntryForIndex(0).getX()), _content.bottom);
            fill.close();
            _paint.setStyle(Paint.Style.FILL);
            _paint.setColor(set.getFillColor());
            _paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, _paint);
        }
        setLinePaint(set.getColor(), set.getLineWidth());
        canvas.drawPath(line, _paint);
    }

    /**
     * One form and label per data set, along the bottom left.
     */
    private void drawLegend(Canvas canvas) {
        if (!_legend.isEnabled()) return;
        float formSize = _legend.getFormSize() * _density;
        float x = _content.left + 5f * _density;
        float centerY = _content.bottom - 5f * _density - formSize / 2f;
        _textPaint.setColor(_legend.getTextColor());
        _textPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < _data.getDataSetCount(); i++) {
            LineDataSet set = _data.getDataSetByIndex(i);
            _paint.setStyle(Paint.Style.FILL);
            _paint.setColor(set.getColor());
            canvas.drawCircle(x + formSize / 2f, centerY, formSize / 2f, _paint);
            x += formSize + 3f * _density;
            canvas.drawText(set.getLabel(), x, centerY + _textPaint.getTextSize() / 3f, _textPaint);
            x += _textPaint.measureText(set.getLabel()) + 10f * _density;
        }
    }

    /**
     * A vertical line in the data set's highlight colour, then the marker at the entry.
     */
    private void drawHighlights(Canvas canvas) {
        if (_highlights == null) return;
        for (Highlight h : _highlights) {
            Entry e = getEntry(h);
            if (e == null) continue;
            LineDataSet set = _data.getDataSetByIndex(h.getDataSetIndex());
            float px = xToPx(e.getX());
            float py = yToPx(e.getY() * _phaseY, set.getAxisDependency());
            setLinePaint(set.getHighLightColor(), 1f);
            canvas.drawLine(px, _content.top, px, _content.bottom, _paint);
            if (_marker != null) {
                _marker.refreshContent(e, h);
                _marker.draw(canvas, px, py);
            }
        }
    }

    /**
     * @param widthDp line width in dp
     */
    private void setLinePaint(int color, float widthDp) {
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setColor(color);
        _paint.setStrokeWidth(widthDp * _density);
    }
}
