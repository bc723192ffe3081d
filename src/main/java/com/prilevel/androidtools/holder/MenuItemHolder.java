/*
 * Describes one menu entry by an id, a title resource id, a count and a drawable that the
 * constructors look up from a resource id through ContextCompat. The drawable is transient, so a
 * serialized holder comes back with only the ints and a null drawable.
 */
package com.prilevel.androidtools.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.io.Serializable;

public class MenuItemHolder implements Serializable {
    private transient Drawable _drawable;
    /**
     * _count stays 0 when the four-argument constructor is used.
     */
    private int _id, _titleId, _count = 0;

    public MenuItemHolder setCount(int count) {
        _count = count;
        return this;
    }

    public MenuItemHolder setDrawable(Drawable drawable) {
        _drawable = drawable;
        return this;
    }

    public MenuItemHolder setId(int id) {
        _id = id;
        return this;
    }

    public MenuItemHolder setTitleId(int titleId) {
        _titleId = titleId;
        return this;
    }

    public int getId() {
        return _id;
    }

    public int getTitleId() {
        return _titleId;
    }

    public Drawable getDrawable() {
        return _drawable;
    }

    public MenuItemHolder(Context context, int id, int titleId, int drawableId) {
        _id = id;
        _titleId = titleId;

        // Ids of zero or below skip the lookup and leave the drawable null, so 0 means no icon.
        if (drawableId > 0)
            _drawable = getDrawable(
                    context,
                    drawableId
            );
    }

    public int getCount() {
        return _count;
    }

    public MenuItemHolder(Context context, int id, int titleId, int drawableId, int count) {
        this(context, id, titleId, drawableId);
        _count = count;
    }

    /**
     * Public and overridable, and called from the constructor, so a subclass override runs before
     * the subclass's own fields are set.
     */
    public Drawable getDrawable (Context context, int drawableId) {
        return ContextCompat.getDrawable(context, drawableId);
    }
}
