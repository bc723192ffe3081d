/*
 * Accepts text made of one or more non-@ characters, a single @, then at least two non-@
 * characters: "a@bc" passes, "a@b" fails.
 */
package com.prilevel.androidtools.validator;

import com.prilevel.androidtools.ui.ValidEditText;

import java.util.regex.Pattern;

public class EmailValidator implements ValidEditText.Validator {
	private final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^[^@]+@[^@]{2,}$");

	@Override
	public boolean isValid(CharSequence text) {
		return VALID_EMAIL_ADDRESS_REGEX.matcher(text).find();
	}
}
