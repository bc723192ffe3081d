/*
 * Binds a list of MenuItemHolder objects to rows inflated from menu_item, reusing rows through a
 * ViewHolder kept in each view's tag. Each row shows the item's icon, its title string resource
 * and, where the layout has one, a count badge sized by the number of digits. The list is kept by
 * reference, so after callers change it they must call notifyDataSetChanged as with any
 * BaseAdapter.
 */
package com.prilevel.androidtools.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevel.androidtools.R;
import com.prilevel.androidtools.holder.MenuItemHolder;

import java.util.List;

public class MenuAdapter extends MainMenuAdapter {
    private Context _context;
    private List<MenuItemHolder> _list;

    public MenuAdapter(Context context, List<MenuItemHolder> list) {
        _context = context;
        _list = list;
    }

    @Override
    public int getCount() {
        return _list.size();
    }

    @Override
    public Object getItem(int i) {
        return _list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id comes from the holder's getId, not from the position.
        return _list.get(i).getId();
    }

    @Override
    public View getView(int i, View convertView
            , ViewGroup viewGroup) {
        MenuItemHolder menuItemHolder = null;
        // A position at or past the list size leaves the holder null, and the row is returned
        // without binding.
        if (i < _list.size()) {
            menuItemHolder = _list.get(i);
        }

        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout_ attributes are not applied.
            convertView = LayoutInflater.from(_context).inflate(R.layout.menu_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = convertView.findViewById(R.id.imageView1);
            viewHolder.textView = convertView.findViewById(R.id.textView1);
            viewHolder.textNew = convertView.findViewById(R.id.textNew);
            // The holder rides on the tag so a recycled row skips the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (menuItemHolder == null) {
            return convertView;
        }

        // An item without an icon clears it, so a recycled row does not keep the previous item's icon.
        if (menuItemHolder.getDrawable() != null) {
            viewHolder.imageView.setImageDrawable(menuItemHolder.getDrawable());
        } else {
            viewHolder.imageView.setImageDrawable(null);
        }

        // The layout may lack textNew, in which case counts are never shown.
        if (viewHolder.textNew != null) {
            if (menuItemHolder.getCount() > 0) {
                setCount(viewHolder.textNew, menuItemHolder.getCount());
                viewHolder.textNew.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the badge's space in the row, unlike GONE.
                viewHolder.textNew.setVisibility(View.INVISIBLE);
            }
        }
        // getTitleId goes to setText(int), so it must be a string resource id.
        viewHolder.textView.setText(menuItemHolder.getTitleId());

        return convertView;
    }

    /**
     * Sizes are in pixels, which matches getDimension. For example, 5 uses very_big, 42 uses big, and
     * 150 shows "99+" in medium.
     */
    private void setCount(TextView textNew, int count) {
        // The plain number is set first and replaced by "99+" only when the count exceeds 99.
        textNew.setText(String.valueOf(count));
        if (count > 99) {
            textNew.setTextSize(TypedValue.COMPLEX_UNIT_PX, _context.getResources().getDimension(R.dimen.count_text_size_medium));
            textNew.setText("99+");
        } else if (count > 9) {
            textNew.setTextSize(TypedValue.COMPLEX_UNIT_PX, _context.getResources().getDimension(R.dimen.count_text_size_big));
        } else {
            textNew.setTextSize(TypedValue.COMPLEX_UNIT_PX, _context.getResources().getDimension(R.dimen.count_text_size_very_big));
        }
    }

    /**
     * Caches the three child views of one row so binding does not search the view tree again.
     */
    private class ViewHolder {
        private ImageView imageView;
        private TextView textView;
        private TextView textNew;
    }
}
