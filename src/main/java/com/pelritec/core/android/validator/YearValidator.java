/*
 * Accepts text as a year when its integer value lies between the year of timestamp 0 and the
 * current year, inclusive.
 */
package com.pelritec.core.android.validator;

import com.pelritec.core.tools.Functions;
import com.prilevel.androidtools.holder.DateTimeHolder;
import com.prilevel.androidtools.ui.ValidEditText;

public class YearValidator implements ValidEditText.Validator {

	/**
	 * Both bounds are computed once at class load, so MAX_YEAR keeps that load-time year while the
	 * process runs.
	 */
	private static final int MIN_YEAR = new DateTimeHolder(0L).getYear();
	private static final int MAX_YEAR = new DateTimeHolder().getYear();

	@Override
	public boolean isValid(CharSequence charSequence) {
		int value = Functions.getInstance().toInt(charSequence.toString(), 0);
		return MIN_YEAR <= value && value <= MAX_YEAR;
	}
}
