/*
 * Wraps an inflated item_car_preference layout that holds a clickable view and a text view, and
 * forwards text, a start drawable and a click listener to those children. Each constructor
 * inflates first, so the cached children exist before anything touches them. The attribute-taking
 * constructors then apply the drawable and text attributes of the CarPreference styleable; the
 * Context-only one leaves both unset.
 */
package com.pelritec.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelritec.core.R;

public class CarPreference extends FrameLayout {
	private View _btn;
	private TextView _textView;

	public void setBtn(View btn) {
		_btn = btn;
	}

	public void setTextView(TextView textView) {
		_textView = textView;
	}

	public View getBtn() {
		return _btn;
	}

	public TextView getTextView() {
		return _textView;
	}

	public CarPreference(Context context) {
		super(context);

		inflate(context);
	}

	public CarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	public CarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context, attrs);
	}

	public CarPreference(Context context, AttributeSet attrs, int defStyleAttr,
						 int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		init(context, attrs);
	}

	/**
	 * Wraps the listener so that it receives this CarPreference, not the inner button, as the
	 * clicked view; passing null removes the button's listener.
	 */
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		_btn.setOnClickListener(onClickListener != null ? new BtnClick(onClickListener) : null);
	}

	public void setDrawable(Drawable drawable) {
		_textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
	}

	public void setText(String text) {
		_textView.setText(text);
	}

	public void setText(int textResId) {
		_textView.setText(textResId);
	}

	private void init(Context context, AttributeSet attrs) {
		// Inflation must come first because setDrawable and setText below write to _textView,
		// which is only assigned there.
		inflate(context);

		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.CarPreference,
				0, 0);

		try {
			setDrawable(a.getDrawable(R.styleable.CarPreference_drawable));
			setText(a.getString(R.styleable.CarPreference_text));
		} finally {
			a.recycle();
		}
	}

	private void inflate(Context context) {
		// View.inflate with this as root attaches the layout and returns this, so the lookups
		// below search this view's own children.
		View view = inflate(context, R.layout.item_car_preference, this);

		_btn = view.findViewById(R.id.btn);
		_textView = view.findViewById(R.id.textView1);
	}

	private class BtnClick implements OnClickListener {
		private OnClickListener _onClickListener;

		public BtnClick(OnClickListener onClickListener) {
			_onClickListener = onClickListener;
		}

		@Override
		public void onClick(View v) {
			_onClickListener.onClick(CarPreference.this);
		}
	}
}
