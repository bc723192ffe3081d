package com.pelritec.core.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * PopupWindow that is placed relative to an anchor view.
 */
public class PopupWindow extends android.widget.PopupWindow {
	/** Vertical position: the popup's top at the anchor's bottom. */
	public static final int VERTICAL_BELOW = 2;
	/** Horizontal position: the popup centred on the anchor. */
	public static final int HORIZONTAL_CENTER = 0;
	/** Horizontal position: the popup's right edge on the anchor's right edge. */
	public static final int HORIZONTAL_ALIGN_RIGHT = 4;

	public PopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
	}

	/**
	 * Shows the popup below the anchor (vertical VERTICAL_BELOW), centred on it or with the right
	 * edges aligned, moved by x and y pixels. With fitInScreen the popup is kept inside the screen,
	 * without it the popup may reach past the screen edge.
	 */
	public void showOnAnchor(View anchor, int vertical, int horizontal, int x, int y, boolean fitInScreen) {
		setClippingEnabled(fitInScreen);

		View contentView = getContentView();
		contentView.measure(getMeasureSpec(getWidth()), getMeasureSpec(getHeight()));
		int popupWidth = contentView.getMeasuredWidth();

		// showAsDropDown puts the popup's top left corner at the anchor's bottom left corner.
		int xOff = x;
		if (horizontal == HORIZONTAL_CENTER) {
			xOff += (anchor.getWidth() - popupWidth) / 2;
		} else if (horizontal == HORIZONTAL_ALIGN_RIGHT) {
			xOff += anchor.getWidth() - popupWidth;
		}

		showAsDropDown(anchor, xOff, y);
	}

	private static int getMeasureSpec(int size) {
		if (size == ViewGroup.LayoutParams.WRAP_CONTENT || size == ViewGroup.LayoutParams.MATCH_PARENT) {
			return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
	}
}
