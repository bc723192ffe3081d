/*
 * Draws a ring: a full background circle, a foreground arc sweeping from _startAngle in proportion
 * to _progress over _max, and a bullet bitmap at the arc's end. The attribute constructors read
 * every setting from the CircleProgressBar styleable before init() builds the paints and decodes
 * the bullet. onMeasure then derives the square rectangle, centre and radius that onDraw uses.
 * Progress changes go through setProgress, which ObjectAnimator also calls through the property
 * name "progress".
 */
package com.pelritec.core.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.pelritec.core.R;

public class CircleProgressBar extends View {
	private float _strokeWidth = 4;
	private float _progress = 0;
	private int _min = 0;
	private int _max = 100;
	private int _startAngle = -90;
	private int _color = Color.DKGRAY;
	/**
	 * Defaults to the foreground colour at 30% alpha: Color.DKGRAY has alpha 255, and 255 × 0.3 ≈
	 * 76.5 rounds to 77.
	 */
	private int _backgroundColor = adjustAlpha(_color, 0.3f);
	private int _backgroundColorDisabled = _backgroundColor;
	private int _bulletResId = R.drawable.progress_bullet;
	private int _padding = 0;

	private RectF _rectF;
	private Paint _backgroundPaint;
	private Paint _foregroundPaint;
	private Bitmap _bullet;

	/**
	 * _centerX and _centerY hold the ring centre shifted up and left by half the bullet size, so a
	 * point computed from them is the bullet's top-left corner and the bullet ends up centred on
	 * the stroke.
	 */
	private int _centerX;
	private int _centerY;
	private int _radius;

	public float getStrokeWidth() {
		return _strokeWidth;
	}

	public float getProgress() {
		return _progress;
	}

	public int getMin() {
		return _min;
	}

	public int getMax() {
		return _max;
	}

	public int getStartAngle() {
		return _startAngle;
	}

	public int getColor() {
		return _color;
	}

	public int getBackgroundColor() {
		return _backgroundColor;
	}

	public int getBackgroundColorDisabled() {
		return _backgroundColorDisabled;
	}

	public int getBulletResId() {
		return _bulletResId;
	}

	public int getPadding() {
		return _padding;
	}

	public CircleProgressBar(Context context) {
		super(context);

		init();
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context, attrs);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr,
							 int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		init(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// The view is always square, sized to the smaller measured side. With min 200, stroke 4,
		// padding 0 and a 20×20 bullet, the centre offset is 90, the radius 98 and the rectangle
		// (2, 2, 198, 198), so the stroke's centre line lies at radius 98 around (100, 100).
		int min = Math.min(width, height);
		setMeasuredDimension(min, min);
		_centerX = min / 2 - _bullet.getWidth() / 2;
		_centerY = min / 2 - _bullet.getHeight() / 2;
		_radius = (int) (min / 2 - _strokeWidth / 2 - _padding);
		_rectF.set(_padding + _strokeWidth / 2, _padding + _strokeWidth / 2, min - _padding -
				_strokeWidth / 2, min - _padding - _strokeWidth / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawOval(_rectF, _backgroundPaint);
		// Sweep angle in degrees: progress 25 of max 100 gives 90, so from the default start of
		// -90 (twelve o'clock) the arc ends at 0 (three o'clock), where the bullet is drawn.
		float angle = 360 * getMultiplier();
		Point point = calculatePointOnArc(_centerX, _centerY, _radius, _startAngle + angle);
		canvas.drawArc(_rectF, _startAngle, angle, false, _foregroundPaint);
		canvas.drawBitmap(_bullet, point.x, point.y, null);
	}

	public void setProgress(float progress) {
		_progress = progress;

		// Only the upper bound is clamped, and only when _max is positive: setProgress(150) with
		// max 100 stores 100.
		if ((_max > 0) && (progress > _max)) {
			_progress = _max;
		}

		invalidate();
	}

	public void setProgressWithAnimation(float progress) {
		// Animates from the current getProgress() value by calling setProgress on each frame, over
		// 1500 ms with deceleration.
		ObjectAnimator animation = ObjectAnimator.ofFloat(this, "progress", progress);
		animation.setDuration(1500);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.start();
	}

	public void setMin(int min) {
		_min = min;

		invalidate();
	}

	public void setMax(int max) {
		_max = max;

		invalidate();
	}

	public void setColor(int color) {
		_color = color;
		_foregroundPaint.setColor(_color);
		invalidate();
		requestLayout();
	}

	@Override
	public void setBackgroundColor(int color) {
		_backgroundColor = color;
		_backgroundPaint.setColor(isEnabled() ? _backgroundColor : _backgroundColorDisabled);
		invalidate();
		requestLayout();
	}

	public void setBackgroundColorDisabled(int color) {
		_backgroundColorDisabled = color;
		_backgroundPaint.setColor(isEnabled() ? _backgroundColor : _backgroundColorDisabled);
		invalidate();
		requestLayout();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// Disabling switches to the disabled background colour and animates progress toward _min;
		// getMultiplier already draws no arc while the view is disabled.
		_backgroundPaint.setColor(enabled ? _backgroundColor : _backgroundColorDisabled);
		setProgressWithAnimation(enabled ? _progress : _min);
		requestLayout();
	}

	private void init() {
		_rectF = new RectF();

		_backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The paints are built from the fields, so the attribute constructors must read their
		// attributes before calling this.
		_backgroundPaint.setColor(isEnabled() ? _backgroundColor : _backgroundColorDisabled);
		_backgroundPaint.setStyle(Paint.Style.STROKE);
		_backgroundPaint.setStrokeWidth(_strokeWidth);

		_foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_foregroundPaint.setColor(_color);
		_foregroundPaint.setStyle(Paint.Style.STROKE);
		_foregroundPaint.setStrokeWidth(_strokeWidth);

		_bullet = BitmapFactory.decodeResource(getResources(), _bulletResId);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.CircleProgressBar,
				0, 0);

		try {
			_strokeWidth = a.getDimension(R.styleable.CircleProgressBar_progressBarThickness,
					_strokeWidth);
			_progress = a.getFloat(R.styleable.CircleProgressBar_progress, _progress);
			_color = a.getInt(R.styleable.CircleProgressBar_progressbarColor, _color);
			_backgroundColor = a.getInt(R.styleable.CircleProgressBar_progressbarBackgroundColor,
					_backgroundColor);
			_backgroundColorDisabled = a.getInt(R.styleable
							.CircleProgressBar_progressbarBackgroundColorDisabled,
					_backgroundColorDisabled);
			_min = a.getInt(R.styleable.CircleProgressBar_min, _min);
			_max = a.getInt(R.styleable.CircleProgressBar_max, _max);
			_startAngle = a.getInt(R.styleable.CircleProgressBar_startAngle, _startAngle);
			_bulletResId = a.getResourceId(R.styleable.CircleProgressBar_progressBullet, _bulletResId);
			_padding = a.getDimensionPixelSize(R.styleable.CircleProgressBar_android_padding, _padding);

			// Calls super.setEnabled because the override uses _backgroundPaint, which stays null
			// until init() runs below.
			super.setEnabled(a.getBoolean(R.styleable.CircleProgressBar_android_enabled, isEnabled()));
		} finally {
			a.recycle();
		}

		init();
	}

	private int adjustAlpha(int color, float factor) {
		int alpha = Math.round(Color.alpha(color) * factor);

		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	private Point calculatePointOnArc(int centerX, int centerY, int radius, float angleInDegrees) {
		Point point = new Point();

		// Angles follow Canvas.drawArc, measured clockwise from three o'clock because screen y
		// grows downward.
		double angleInRadians = (angleInDegrees) * (Math.PI / 180d);

		point.x = (int) Math.round(centerX + radius * Math.cos(angleInRadians));
		point.y = (int) Math.round(centerY + radius * Math.sin(angleInRadians));

		return point;
	}

	private float getMultiplier() {
		if (isEnabled()) {
			// Fraction of the ring to fill: progress 30 of max 120 gives 0.25, and a max of 0 or
			// less fills the whole ring.
			return (_max > 0) ? (_progress / _max) : 1;
		} else {
			return 0;
		}
	}
}
