/*
 * Gives an autocomplete field a clear-text drawable driven by a CleanableEditTextController. The
 * controller is created unless the cleanable attribute is false, and it is registered as the
 * view's own touch and focus listener. Listeners that callers set later go to the controller
 * rather than replacing it, and changes to the drawables or the icon location re-run its icon
 * setup.
 */
package com.prilevel.androidtools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.prilevel.androidtools.R;
import com.prilevel.androidtools.controller.CleanableEditTextController;

/**
 * Custom AutoCompleteTextView class that adds a drawable to clean the text, handled by a
 * CleanableEditTextController unless the cleanable attribute is set to false.
 *
 * Parent can set a listener on the controller through setListener.
 */

public class CleanableAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    /**
     * Null when cleanable is false; each method then uses plain superclass behaviour or does
     * nothing.
     */
    private CleanableEditTextController _controller;

    public CleanableAutoCompleteTextView(Context context) {
        super(context);
        init();
    }

    public CleanableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CleanableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Calling super here would replace the registered controller, so the listener is handed to the
     * controller instead.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        if (_controller == null)
            super.setOnTouchListener(listener);
        else
            _controller.setOnTouchListener(listener);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        if (_controller == null)
            super.setOnFocusChangeListener(listener);
        else
            _controller.setOnFocusChangeListener(listener);
    }

    /**
     * If this override is reached while the superclass constructor runs, the field is still null,
     * hence the check.
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        if (_controller != null)
            _controller.initIcon(getSuggestedMinimumHeight());
    }

    public void setListener(CleanableEditTextController.Listener listener) {
        if (_controller != null)
            _controller.setListener(listener);
    }

    public void setIconLocation(CleanableEditTextController.Location location) {
        if (_controller != null) {
            _controller.setIconLocation(location);
            _controller.initIcon(getSuggestedMinimumHeight());
        }
    }

    /**
     * Registration calls super directly, since this class's overrides would hand the controller to
     * itself.
     */
    private void init() {
        _controller = new CleanableEditTextController(this);
        _controller.init(getSuggestedMinimumHeight());
        super.setOnTouchListener(_controller);
        super.setOnFocusChangeListener(_controller);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CleanableEditText, 0, 0);
        try {
            // Defaults to true, so only an explicit false skips the controller; constructing
            // without attributes always creates it.
            boolean clean = array.getBoolean(R.styleable.CleanableEditText_cleanable, true);
            if (clean)
                init();
        } finally {
            array.recycle();
        }
    }
}
