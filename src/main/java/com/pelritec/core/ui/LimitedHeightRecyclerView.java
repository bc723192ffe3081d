/*
 * RecyclerView whose height is capped by a maxHeight attribute, plus a nested item decoration that
 * draws a drawable as a divider between laid-out children. A cap of 0 leaves measuring unchanged.
 * The cap is 0 by default, when the attribute is absent, and with the Context-only constructor.
 */
package com.pelritec.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelritec.core.R;

public class LimitedHeightRecyclerView extends RecyclerView {
	private int _maxHeight = 0;

	public LimitedHeightRecyclerView(Context context) {
		super(context);
	}

	public LimitedHeightRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	public LimitedHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context, attrs);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// With a cap, the parent's height spec is replaced, not combined, by AT_MOST maxHeight.
		// With maxHeight 300 px, content of 500 px measures 300, and content of 120 px can stay
		// 120.
		super.onMeasure(widthSpec, _maxHeight > 0 ?
				MeasureSpec.makeMeasureSpec(_maxHeight, MeasureSpec.AT_MOST) :
				heightSpec);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.LimitedHeightRecyclerView, 0, 0);

		try {
			_maxHeight = a.getDimensionPixelSize(R.styleable.LimitedHeightRecyclerView_maxHeight, 0);
		} finally {
			a.recycle();
		}
	}

	public static class DividerItemDecoration extends ItemDecoration {
		private Drawable mDivider;

		private final Rect mBounds = new Rect();

		public DividerItemDecoration(Drawable divider) {
			mDivider = divider;
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			// The saved state is restored after the loop, which undoes the padding clip for later
			// drawing on the same canvas.
			c.save();
			final int left;
			final int right;
			if (parent.getClipToPadding()) {
				left = parent.getPaddingLeft();
				right = parent.getWidth() - parent.getPaddingRight();
				c.clipRect(left, parent.getPaddingTop(), right,
						parent.getHeight() - parent.getPaddingBottom());
			} else {
				left = 0;
				right = parent.getWidth();
			}

			final int childCount = parent.getChildCount();
			// Stops before the last attached child, so n children get n-1 dividers. With no item
			// offsets added, each divider sits inside the bottom edge of its child's decorated
			// bounds and follows the child's translationY during animations.
			for (int i = 0; i < childCount - 1; i++) {
				final View child = parent.getChildAt(i);
				parent.getDecoratedBoundsWithMargins(child, mBounds);
				final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
				final int top = bottom - mDivider.getIntrinsicHeight();
				mDivider.setBounds(left, top, right, bottom);
				mDivider.draw(c);
			}
			c.restore();
		}
	}
}
