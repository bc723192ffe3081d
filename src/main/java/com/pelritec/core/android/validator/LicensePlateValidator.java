/*
 * Accepts text as a license plate when it holds at least two characters.
 */
package com.pelritec.core.android.validator;

import com.prilevel.androidtools.ui.ValidEditText;

public class LicensePlateValidator implements ValidEditText.Validator {

	@Override
	public boolean isValid(CharSequence charSequence) {
		return charSequence.length() > 1;
	}
}
