package com.prilevel.androidtools.ui;

import java.util.regex.Pattern;

public class InternationalPhoneValidator implements ValidEditText.Validator {
	private final Pattern VALID_PHONE_REGEX = Pattern.compile("\\+\\d{9,}");

	@Override
	public boolean isValid(CharSequence text) {
		// The whole text must be a "+" followed by nine or more digits.
		return VALID_PHONE_REGEX.matcher(text).matches();
	}
}
