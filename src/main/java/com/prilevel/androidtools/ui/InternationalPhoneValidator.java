package com.prilevel.androidtools.ui;

import java.util.regex.Pattern;

public class InternationalPhoneValidator implements ValidEditText.Validator {
	private final Pattern VALID_PHONE_REGEX = Pattern.compile("\\+\\d{9,}");

	@Override
	public boolean isValid(CharSequence text) {
		// find() matches anywhere, so a "+" followed by nine or more digits inside other text
		// passes.
		return VALID_PHONE_REGEX.matcher(text).find();
	}
}
