/*
 * Spinner adapter over a caller-supplied array of titles, showing one shared icon on the closed
 * header and plain padded rows in the drop-down. Both public view methods go through one private
 * getView. It reuses or inflates a row, keeps a ViewHolder in its tag, sets the title and then
 * applies the current mode's padding and drawable.
 */
package com.pelritec.core.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelritec.core.R;

public class SimpleArrayAdapter extends BaseAdapter {

    private Context _context;
    private String[] _list;
    private int _icResId;

    public SimpleArrayAdapter(Context context, int drawableResId, String[] titles) {
        _context = context;
        _icResId = drawableResId;
        // The array is kept by reference, and the count and items are read from it directly.
        _list = titles;
    }

    @Override
    public int getCount() {
        return _list.length;
    }

    @Override
    public String getItem(int position) {
        return _list[position];
    }

    @Override
    public long getItemId(int position) {
        // The titles carry no ids, so the position serves as the id.
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, false);
    }

    private View getView(int position, View convertView, boolean isDropDown) {
        if (convertView == null) {
            // Inflated with no parent, so layout params from the layout's root element are not
            // applied.
            convertView = LayoutInflater.from(_context).inflate(R.layout.simple_array_item, null);
        }

        if (convertView.getTag() == null) {
            convertView.setTag(new ViewHolder(convertView));
        }

        String item = getItem(position);
        if (item == null) {
            return convertView;
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.getTextView().setText(item);

        // Each branch sets both the padding and the drawable, because a reused view may still
        // carry the other mode's styling.
        if (isDropDown) {
            // drop down
            int padding16 = _context.getResources().getDimensionPixelOffset(R.dimen.padding_16);
            // Drop-down rows get the padding_16 dimension at start and end; the header gets no
            // padding and shows _icResId at its start.
            holder.getTextView().setPaddingRelative(padding16, 0, padding16, 0);
            holder.getTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            // header
            holder.getTextView().setPaddingRelative(0, 0, 0, 0);
            holder.getTextView().setCompoundDrawablesWithIntrinsicBounds(_icResId, 0, 0, 0);
        }

        return convertView;
    }

    private class ViewHolder {

        private TextView _textView;

        public TextView getTextView() {
            return _textView;
        }

        private ViewHolder(View rootView) {
            _textView = rootView.findViewById(R.id.textView1);
        }
    }
}
