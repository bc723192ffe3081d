/*
 * Measures a list view no taller than its android:maxHeight attribute, read in pixels at
 * construction. A value of 0, which is the default and the only value when there are no
 * attributes, leaves measuring unchanged.
 */
package com.prilevel.androidtools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.prilevel.androidtools.R;

public class LimitedHeightListView extends ListView {
    private int _maxHeight;
    public LimitedHeightListView(Context context) {
        super(context);
        _maxHeight = 0;
    }

    public LimitedHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _maxHeight = 0;
        init(context, attrs);
    }

    public LimitedHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _maxHeight = 0;
        init(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A positive limit replaces the parent's height spec rather than combining with it: with a
        // 200 px limit and a parent offering exactly 500 px, the list is measured AT_MOST 200 px.
        int height = heightMeasureSpec;
        if (_maxHeight > 0)
            height = MeasureSpec.makeMeasureSpec(_maxHeight, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, height);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LimitedHeightListView, 0, 0);
        try {
            _maxHeight = array.getDimensionPixelSize(R.styleable.LimitedHeightListView_android_maxHeight, 0);
        } finally {
            array.recycle();
        }
    }
}
