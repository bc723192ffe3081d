/*
 * Adds a clear-text icon to an EditText: the drawable in the START or END slot is shown only while
 * the field has focus and text, and a tap on its area empties the field and tells the listener. It
 * is the touch, focus and text listener at once, and passes touch and focus events on to optional
 * delegates. The caller registers it as the view's touch and focus listener; init only adds the
 * text watcher, captures the icon and hides it. _isSkip marks that setClearIconVisible changed the
 * drawables, so the next initIcon keeps the captured icon instead of reading a slot that may now
 * be empty.
 */
package com.prilevel.androidtools.controller;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.prilevel.androidtools.adapter.TextWatcherAdapter;

public class CleanableEditTextController implements View.OnTouchListener,
        View.OnFocusChangeListener, TextWatcherAdapter.TextWatcherListener {
    /**
     * END by default; a null location disables the icon, since getDisplayedDrawable then returns
     * null.
     */
    private Location _location = Location.END;
    private EditText _view;
    private Drawable _drawable;
    private View.OnTouchListener _onTouchListener;
    private View.OnFocusChangeListener _onFocusChangeListener;
    private Listener _listener;
    /**
     * Set on each drawable swap and cleared by the next initIcon, which then skips recapturing.
     */
    private boolean _isSkip = false;

    public CleanableEditTextController(EditText view) {
        _view = view;
    }

    public void setListener(Listener listener) {
        _listener = listener;
    }

    public void setIconLocation(Location location) {
        _location = location;
    }

    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        _onTouchListener = onTouchListener;
    }

    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        _onFocusChangeListener = onFocusChangeListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Taps count only while the icon is actually shown.
        final Drawable displayedIcon = getDisplayedDrawable();

        if (displayedIcon != null) {
            int tapX = (int) event.getX();
            int tapY = (int) event.getY();

            // The hit zone runs from the icon's left edge to the view's right edge. With width
            // 400, right padding 16 and a 48 px icon, END spans x 336 to 400 and START spans 0 to
            // paddingLeft + 48.
            int startX = _location == Location.START ? 0 : _view.getWidth() - _view.getPaddingRight() - _drawable.getIntrinsicWidth();
            int endX = _location == Location.START ? _view.getPaddingLeft() + _drawable.getIntrinsicWidth() : _view.getWidth();
            // Vertically any point within the view's height counts.
            boolean onIcon = tapX >= startX && tapX <= endX && tapY >= 0 && tapY <= _view.getBottom() - _view.getTop();

            if (onIcon) {
                // Text is cleared only on ACTION_UP, but every event on the icon returns true, so
                // the EditText never handles those touches.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    _view.setText("");
                    if (_listener != null) {
                        _listener.didClearText();
                    }
                }
                return true;
            }

        }
        // Outside the icon the delegate decides; with none, false lets the EditText handle the
        // touch itself.
        return _onTouchListener != null && _onTouchListener.onTouch(v, event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // On gaining focus the icon follows whether there is text; losing focus always hides
            // it.
            setClearIconVisible(!TextUtils.isEmpty(_view.getText()));
        } else {
            setClearIconVisible(false);
        }
        if (_onFocusChangeListener != null) {
            _onFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void onTextChanged(EditText editText, String text) {
        // Changes to an unfocused field, such as setText from code, do not show the icon.
        if (_view.isFocused()) {
            setClearIconVisible(!TextUtils.isEmpty(text));
        }
    }

    public void init(int minHeight){
        _view.addTextChangedListener(new TextWatcherAdapter(_view, this));

        initIcon(minHeight);
        // if there is no text initially, don't show the X
        setClearIconVisible(false);
    }

    public void initIcon(int minHeight) {
        if(!_isSkip) {

            _drawable = null;
            if (_location != null) {
                // Takes whatever drawable is already in the chosen slot, index 0 for START or 2
                // for END.
                _drawable = _view.getCompoundDrawablesRelative()[_location.idx];
            }
            if (_drawable == null) {
                // Falls back to a system drawable when the slot is empty.
                _drawable = ContextCompat.getDrawable(_view.getContext(), android.R.drawable.presence_offline);
            }
            // Bounds are needed because setCompoundDrawablesRelative draws with the drawable's own
            // bounds.
            _drawable.setBounds(0, 0, _drawable.getIntrinsicWidth(), _drawable.getIntrinsicHeight());

            // With top and bottom padding 8 and a 48 px icon, height is 64; a minHeight of 56
            // raises the minimum to 64, while 64 or more leaves it unchanged.
            int height = _view.getPaddingTop() + _drawable.getIntrinsicHeight() + _view.getPaddingBottom();
            if (minHeight < height) {
                _view.setMinimumHeight(height);
            }
        }
        // Cleared every time, so only one initIcon after a swap is skipped.
        _isSkip = false;
    }


    private Drawable getDisplayedDrawable() {
        return _location != null ? _view.getCompoundDrawablesRelative()[_location.idx] : null;
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] compoundDrawables = _view.getCompoundDrawablesRelative();
        boolean displayed = getDisplayedDrawable() != null;
        // Drawables are replaced only when the state changes, so repeated calls with the same
        // value leave _isSkip untouched.
        if (visible != displayed) {
            Drawable clearIcon = visible ? _drawable : null;
            _isSkip = true;
            // Only the slot at _location is replaced; top, bottom and the other side keep their
            // drawables.
            _view.setCompoundDrawablesRelative(
                    _location == Location.START ? clearIcon : compoundDrawables[0],
                    compoundDrawables[1],
                    _location == Location.END ? clearIcon : compoundDrawables[2],
                    compoundDrawables[3]
            );
        }
    }

    public interface Listener {
        void didClearText();
    }

    /**
     * idx indexes the relative drawable array, ordered start, top, end, bottom.
     */
    public enum Location {
        START(0),
        END(2);

        private int idx;

        Location(int idx) {
            this.idx = idx;
        }
    }
}
