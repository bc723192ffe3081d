/*
 * Adds required and validator checks to a cleanable edit text and stores the error flag as the
 * view's selected state. Losing focus validates the text, and any text change clears the error, so
 * an error shows from leaving the field until the next edit. Required defaults to true and can be
 * set by attribute, and an optional view attribute sets the background resource.
 */
package com.prilevel.androidtools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.prilevel.androidtools.R;

/**
 * Custom EditText class that adds the required validation feature.
 */

public class ValidEditText extends CleanableEditText {
    private boolean _isRequired = true;
    private Validator _validator;
    public interface Validator {
        public boolean isValid(CharSequence text);
    }

    public void setRequired(boolean required) {
        _isRequired = required;
    }

    public void setValidator(Validator validator) {
        _validator = validator;
    }

    public ValidEditText(Context context) {
        super(context);
        init();
    }

    public ValidEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        init(context, attrs);
    }

    public ValidEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        init(context, attrs);
    }

    public boolean isRequired() {
        return _isRequired;
    }

    /**
     * Runs after CleanableEditText's constructor, so when a controller exists the focus listener
     * goes through that class's override to the controller.
     */
    private void init() {
        setOnFocusChangeListener(new FocusChanged());
        addTextChangedListener(new ResetError());
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ValidEditText, 0, 0);
        try {
            // When the attribute is absent, the default is the current value, which is true from
            // the field initializer.
            setRequired(array.getBoolean(R.styleable.ValidEditText_required, isRequired()));

            if (array.hasValue(R.styleable.ValidEditText_view))
                setBackgroundResource(array.getResourceId(R.styleable.ValidEditText_view, 0));
        } finally {
            array.recycle();
        }
    }

    public String getString() {
        if (getText() != null)
            return getText().toString();
        return "";
    }

    /**
     * isError reads this flag back from the selected state.
     */
    public void setError(boolean error) {
        setSelected(error);
    }

    public boolean isError() {
        return isSelected();
    }

    public void validate() {
        setError(isError(getText()));
    }

    /**
     * Empty text is an error only when required. Otherwise the validator decides on text that is
     * not empty.
     */
    private boolean isError(CharSequence text) {
        // For example, required with empty text gives true; not required with empty text gives
        // false without consulting the validator; and "abc" rejected by the validator gives true.
        if (_isRequired && TextUtils.isEmpty(text))
            return true;

        if (_validator != null && !TextUtils.isEmpty(text) && !_validator.isValid(text))
            return true;

        return false;
    }

    private class FocusChanged implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus)
                validate();
        }
    }

    private class ResetError implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires on every change, including a programmatic setText, so any edit clears the
            // error until the next focus loss.
            setError(false);
        }
    }
}
