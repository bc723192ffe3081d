/*
 * Resolves themed drawables and colors, turns drawables into bitmaps, and draws a numeric count
 * badge onto a menu item icon. The shared instance is a plain static that getInstance returns as
 * null until setInstance is called. setCountOnMenu loads the icon and converts it to a bitmap,
 * copying it so it can be drawn on. It then paints a filled circle at the bottom-right and a
 * centred count whose text size and baseline depend on how many digits the count has.
 */
package com.prilevel.androidtools.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import com.prilevel.androidtools.R;

public class DrawableHelper {
    /**
     * Never created lazily; stays null until setInstance is called.
     */
    private static DrawableHelper _instance;

    public static DrawableHelper getInstance() {
        return _instance;
    }

    public static void setInstance(DrawableHelper instance) {
        _instance = instance;
    }

    /**
     * drawableId is an index into attrs, not a resource id. For example, attrs {someAttr} with
     * index 0 resolves someAttr. The TypedArray is recycled after the read, and the returned
     * drawable stays usable.
     */
    public Drawable getDrawable(Context context, int[] attrs, int drawableId) {
        TypedArray ta = context.obtainStyledAttributes(attrs);
        Drawable drawable = ta.getDrawable(drawableId);
        ta.recycle();
        return drawable;
    }

    public Drawable getDrawable(Context context, int themeResId) {
        // The int passed as themeResId is treated as a style attribute and read at index 0 of a
        // one-element array.
        return getDrawable(context, new int[]{themeResId}, 0);
    }

    public int getColor(Context context, int themeResId, int defaultColor) {
        int[] attrs = {themeResId};
        // Resolves against the context's theme. defaultColor is returned when the attribute is not
        // defined there.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        int color = ta.getColor(0, defaultColor);
        ta.recycle();
        return color;
    }

    public Bitmap drawableToBitmap(final Drawable drawable) {
        // Returns the drawable's own bitmap without copying, so a caller that draws on it must
        // copy first, as setCountOnMenu does.
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();

        final int intrinsicWidth = drawable.getIntrinsicWidth();
        final int intrinsicHeight = drawable.getIntrinsicHeight();

        // Drawables with no intrinsic size report -1, so the size is clamped to 1 because
        // createBitmap rejects zero or negative sizes.
        final Bitmap bitmap = Bitmap.createBitmap(
                intrinsicWidth <= 0 ? 1 : intrinsicWidth,
                intrinsicHeight <= 0 ? 1 : intrinsicHeight,
                Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(bitmap);
        // Bounds cover the whole bitmap, so the drawable is scaled to fill it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Paint used to draw the count circle.
     */
    public Paint getCirclePaint(int color) {
        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(color);

        return circlePaint;
    }

    public Paint getCirclePaint(final Context context) {
        return getCirclePaint(ContextCompat.getColor(context, R.color.count_background));
    }

    /**
     * Paint used to draw the count text, sized by the number of digits.
     */
    public Paint getCountTextPaint(final Context context, int count) {
        Paint countTextPaint = new Paint();
        countTextPaint.setColor(ContextCompat.getColor(context, android.R.color.white));
        countTextPaint.setAlpha(255);
        countTextPaint.setTextAlign(Paint.Align.CENTER);
        // Smaller text for more digits: a count of 5 gets medium, 42 gets small, and 150 gets very
        // small.
        if (count > 99) {
            countTextPaint.setTextSize(context.getResources().getDimension(R.dimen.count_text_size_very_small));
        } else if (count > 9) {
            countTextPaint.setTextSize(context.getResources().getDimension(R.dimen.count_text_size_small));
        } else {
            countTextPaint.setTextSize(context.getResources().getDimension(R.dimen.count_text_size_medium));
        }

        return countTextPaint;
    }

    /**
     * Set the number which will appear as a count on the menu item.
     */
    public void setCountOnMenu(final Context context, MenuItem item, int drawableId, int count) {
        // A count of zero or less restores the plain icon with no badge.
        if (count > 0) {
            String countText;

            // making a copy because the bitmap is immutable
            Bitmap base = drawableToBitmap(ContextCompat.getDrawable(context, drawableId))
                    .copy(Bitmap.Config.ARGB_8888, true);

            // Text is capped, so 250 displays as "99+".
            if (count > 99)
                countText = "99+";
            else
                countText = Integer.toString(count);

            int dimenCircleSize = context.getResources().getDimensionPixelSize(R.dimen.count_circle_size);
            int textBaselineY;

            // The baseline is raised from the bottom by a fraction of the circle size. With height
            // 96 and circle size 20, this gives 96-13=83 for "99+", 96-11=85 for two digits and
            // 96-10=86 for one.
            if (count > 99) {
                textBaselineY = (int) (base.getHeight() - (dimenCircleSize * 0.65f)); // make very small offset for "99+"
            } else if (count > 9) {
                textBaselineY = (int) (base.getHeight() - (dimenCircleSize * 0.55f)); // make very small offset for two digit numbers
            } else {
                textBaselineY = (int) (base.getHeight() - (dimenCircleSize * 0.5f)); // make very small offset for one digit numbers
            }

            // container for the circle and text
            Canvas canvas = new Canvas(base);

            // The circle's radius equals dimenCircleSize and its centre is inset by that amount
            // from the right and bottom, so it touches both edges. The text shares the centre's x
            // and, with CENTER alignment, sits horizontally centred in it.
            canvas.drawCircle(base.getWidth() - dimenCircleSize, base.getHeight() - dimenCircleSize, dimenCircleSize, getCirclePaint(context));
            canvas.drawText(countText, base.getWidth() - dimenCircleSize, textBaselineY, getCountTextPaint(context, count));

            // Wraps the drawn-on copy, so the shared drawable loaded from drawableId is left
            // unchanged.
            item.setIcon(new BitmapDrawable(context.getResources(), base));
        } else {
            item.setIcon(ContextCompat.getDrawable(context, drawableId));
        }
    }
}
