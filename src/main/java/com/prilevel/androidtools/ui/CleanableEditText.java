/*
 * Adds a clear-text drawable to an edit text through a CleanableEditTextController, which is set
 * up and registered as the view's touch and focus listener unless the cleanable attribute is
 * false. With a controller present, touch and focus listeners set afterwards are passed to it
 * instead of replacing it. Changes to the compound drawables or the icon location re-run its icon
 * setup using the suggested minimum height.
 */
package com.prilevel.androidtools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.prilevel.androidtools.R;
import com.prilevel.androidtools.controller.CleanableEditTextController;

/**
 * Custom EditText class that adds a drawable to clean the text, handled by a
 * CleanableEditTextController unless the cleanable attribute is set to false.
 *
 * Parent can set a listener on the controller through setListener.
 */

public class CleanableEditText extends AppCompatEditText {
    /**
     * Left null when cleaning is disabled; the listener setters then fall through to super and the
     * other setters do nothing.
     */
    private CleanableEditTextController _controller;

    public CleanableEditText(Context context) {
        super(context);
        init();
    }

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CleanableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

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

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // An override reached during the superclass constructor sees a null controller, hence the
        // check.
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

    private void init() {
        // The controller's init must run before it is registered; super is used because this
        // class's setters would pass the controller to itself.
        _controller = new CleanableEditTextController(this);
        _controller.init(getSuggestedMinimumHeight());
        super.setOnTouchListener(_controller);
        super.setOnFocusChangeListener(_controller);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CleanableEditText, 0, 0);
        try {
            // Without the attribute the text stays cleanable.
            boolean clean = array.getBoolean(R.styleable.CleanableEditText_cleanable, true);
            if (clean)
                init();
        } finally {
            array.recycle();
        }
    }
}
