/*
 * Supplies the entries of the spinner_types string array to a spinner, using one layout for both
 * the closed header and the drop-down rows. Both public view methods delegate to a single private
 * getView. It reuses or inflates a row, caches its ViewHolder in the view tag and then styles the
 * row by mode. The header shows the label and a plain title; a drop-down row hides the label and
 * adds an icon chosen by position.
 */
package com.pelritec.core.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelritec.core.R;
import com.pelritec.core.android.holder.EventHolder;

public class EventTypeAdapter extends BaseAdapter {

    private Context _context;
    private String[] _list;

    public EventTypeAdapter(Context context) {
        _context = context;
        // getIconResId also reads each position as an ordinal of EventHolder.TYPE, so icons match
        // titles only when both share the same order.
        _list = context.getResources().getStringArray(R.array.spinner_types);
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
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, false);
    }

    private View getView(int position, View convertView, boolean isDrop) {
        if (convertView == null) {
            // Inflated with no parent, so layout params from the layout's root element are not
            // applied.
            convertView = LayoutInflater.from(_context).inflate(R.layout.spinner_item_type, null);
        }

        // A reused view already carries its holder; only a view without a tag gets a new one.
        if (convertView.getTag() == null) {
            convertView.setTag(new ViewHolder(convertView));
        }

        String item = getItem(position);
        if (item == null) {
            return convertView;
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.getTextTitle().setText(item);

        // Each branch sets the label's visibility, the drawable and the text color, because a
        // reused view may arrive styled for the other mode.
        if (isDrop) {
            // drop down
            holder.getTextLabel().setVisibility(View.GONE);

            holder.getTextTitle().setCompoundDrawablesWithIntrinsicBounds(getIconResId(position), 0, 0, 0);
            holder.getTextTitle().setTextColor(ContextCompat.getColor(_context, R.color.text_primary));
        } else {
            // header
            holder.getTextLabel().setVisibility(View.VISIBLE);

            holder.getTextTitle().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.getTextTitle().setTextColor(ContextCompat.getColor(_context, R.color.text_fifth));
        }

        return convertView;
    }

    private int getIconResId(int position) {
        // The position is used as the TYPE ordinal; for example, position 1 maps to the second
        // TYPE constant, and any constant other than NOTIFY, WARNING or ERROR gets the question
        // icon.
        switch (EventHolder.TYPE.values()[position]) {
            case NOTIFY:
                return R.drawable.ic_notify;
            case WARNING:
                return R.drawable.ic_warning;
            case ERROR:
                return R.drawable.ic_error;
            default:
                return R.drawable.ic_question;
        }
    }

    @Override
    public long getItemId(int position) {
        // The array has no ids of its own, so the position serves as the id.
        return position;
    }

    private class ViewHolder {

        private TextView _textLabel;
        private TextView _textTitle;

        public TextView getTextLabel() {
            return _textLabel;
        }

        public TextView getTextTitle() {
            return _textTitle;
        }

        private ViewHolder(View rootView) {
            _textLabel = rootView.findViewById(R.id.textView1);
            _textTitle = rootView.findViewById(R.id.textTitle);
        }
    }
}
