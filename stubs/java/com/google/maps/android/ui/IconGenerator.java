// Stand-in for the Google Maps Android utility library: it only keeps and replays what it is given (no tiles, no rendering).
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Draws the content view it is given, over its background when one is set, into a bitmap sized to
 * the view's wrapped size. The library's default bubble background is not drawn.
 */
public class IconGenerator {
	private View _contentView;
	private Drawable _background;

	public IconGenerator(Context context) {
	}

	public void setContentView(View contentView) {
		_contentView = contentView;
	}

	public void setBackground(Drawable background) {
		_background = background;
	}

	public Bitmap makeIcon() {
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		_contentView.measure(unspecified, unspecified);
		int width = _contentView.getMeasuredWidth();
		int height = _contentView.getMeasuredHeight();
		_contentView.layout(0, 0, width, height);

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (_background != null) {
			_background.setBounds(0, 0, width, height);
			_background.draw(canvas);
		}
		_contentView.draw(canvas);
		return bitmap;
	}
}
