/*
 * Accepts empty text, leaving emptiness to the required flag, and otherwise needs at least the
 * minimum length, 1 by default; with a minimum of 3, "ab" fails.
 */
package com.prilevel.androidtools.validator;

import android.text.TextUtils;

import com.prilevel.androidtools.ui.ValidEditText;

public class TextLengthValidator implements ValidEditText.Validator {
	private int _minLength = 1;

	public TextLengthValidator(int minLength) {
		_minLength = minLength;
	}

	public TextLengthValidator() { }

	@Override
	public boolean isValid(CharSequence text) {
		return TextUtils.isEmpty(text) || text.length() >= _minLength;
	}
}
