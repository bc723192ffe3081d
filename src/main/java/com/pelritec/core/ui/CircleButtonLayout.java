/*
 * Container that drives a child button (R.id.btn), an optional CircleProgressBar (R.id.progress)
 * and an optional info view (R.id.info). setValue renders a number with an optional suffix on the
 * button and, when the showProgress attribute is set, animates the bar toward it. setMax bounds
 * the bar. The enabled state is pushed down to every descendant, and disabling also blanks the
 * button text and hides the info view.
 */
package com.pelritec.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.pelritec.core.R;

import java.util.Locale;

public class CircleButtonLayout extends FrameLayout {
	private String _suffix = null;
	private boolean _isShowProgress = false;
	private float _value = 0;

	public CircleButtonLayout(Context context) {
		super(context);
	}

	public CircleButtonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	public CircleButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context, attrs);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// Re-enabling does not restore the text; it comes back on the next setValue or setSuffix.
		if (!enabled) {
			AppCompatButton btn = findViewById(R.id.btn);
			if (btn != null) {
				btn.setText("");
			}
			setInfo(false);
		}

		setEnabledChild(enabled, this);
	}

	@Override
	public void setClickable(boolean clickable) {
		// Goes through the two-argument form with a null listener, so this call also clears any
		// listener set earlier.
		setClickable(clickable, null);
	}

	public void setClickable(boolean clickable, View.OnClickListener onClickListener) {
		AppCompatButton btn = findViewById(R.id.btn);

		btn.setOnClickListener(clickable ? onClickListener : null);
		btn.setClickable(clickable);
	}

	public void setSuffix(String suffix) {
		_suffix = suffix;

		setValue(_value);
	}

	public void setValue(float value) {
		_value = value;

		// Formats with one decimal and a dot separator: 12.34 with suffix "km" gives "12.3 km",
		// and with no suffix gives "12.3".
		if (TextUtils.isEmpty(_suffix)) {
			((AppCompatButton) findViewById(R.id.btn)).setText(String.format(Locale.ENGLISH, "%.1f", value));
		} else {
			((AppCompatButton) findViewById(R.id.btn)).setText(String.format(Locale.ENGLISH, "%.1f %s", value, _suffix));
		}
		if (_isShowProgress) {
			((CircleProgressBar) findViewById(R.id.progress)).setProgressWithAnimation(value);
		}
	}

	/**
	 * Negative maxima are stored as 0, which CircleProgressBar draws as a full ring while enabled.
	 */
	public void setMax(int max) {
		((CircleProgressBar) findViewById(R.id.progress)).setMax(Math.max(max, 0));
	}

	public int getMax() {
		return ((CircleProgressBar) findViewById(R.id.progress)).getMax();
	}

	public void setInfo(boolean isSetInfo) {
		View info = findViewById(R.id.info);
		if (info != null) {
			info.setVisibility(isSetInfo ? View.VISIBLE : View.GONE);
		}
	}

	public boolean isChecked() {
		return isSelected();
	}

	public void setChecked(boolean checked) {
		setSelected(checked);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.CircleButton,
				0, 0);

		try {
			_suffix = a.getString(R.styleable.CircleButton_suffix);

			_isShowProgress = a.getBoolean(R.styleable.CircleButton_showProgress, false);

			// Calls super.setEnabled so that the override's text clearing and child propagation
			// don't run while the layout is still being constructed.
			super.setEnabled(a.getBoolean(R.styleable.CircleButton_android_enabled, isEnabled()));
		} finally {
			a.recycle();
		}
	}

	private void setEnabledChild(boolean enabled, ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);

			child.setEnabled(enabled);

			if (child instanceof ViewGroup) {
				setEnabledChild(enabled, (ViewGroup) child);
			}
		}
	}
}
