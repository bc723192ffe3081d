/*
 * Image button whose android:enabled attribute, read through the CircleButton styleable, sets its
 * enabled state after construction; the Context-only constructor skips this read.
 */
package com.pelritec.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.pelritec.core.R;

public class CircleButton extends AppCompatImageButton {
	public CircleButton(Context context) {
		super(context);
	}

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	public CircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.CircleButton,
				0, 0);

		try {
			// A missing attribute falls back to isEnabled(), which keeps the state the superclass
			// already set.
			setEnabled(a.getBoolean(R.styleable.CircleButton_android_enabled, isEnabled()));
		} finally {
			a.recycle();
		}
	}
}
