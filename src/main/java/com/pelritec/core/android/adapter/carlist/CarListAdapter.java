/*
 * Binds cars into RecyclerView rows that show name, last update time, event count and speed, while
 * subclasses decide which cars appear through getFilteredCarList. onCreateViewHolder picks one of
 * three holders by view type: a footer with a count text, a header showing the selected car, or a
 * clickable item. onBindViewHolder fills every holder that extends the nested ViewHolder via
 * setItemViewHolder. getItemViewType reserves the last position for the footer whenever the
 * superclass reports footers, and item taps go to the listener set with
 * setOnSelectCarClickListener.
 */
package com.pelritec.core.android.adapter.carlist;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelritec.core.R;
import com.pelritec.core.android.adapter.FilterAdapter;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.controller.preferences.PreferencesController;
import com.pelritec.core.android.helper.MeasureSystemHelper;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.android.interfaces.OnSelectCarClickListener;

public abstract class CarListAdapter extends FilterAdapter<RecyclerView.ViewHolder> {

    private Context _context;
    /**
     * Built once per adapter from the controller's preferences; it supplies the speed unit text
     * for the status column.
     */
    private MeasureSystemHelper _measureSystemHelper;

    /**
     * Receives the layout position of a tapped item; ItemViewHolder reads it at click time, so it
     * must be set before the list can be tapped.
     */
    private OnSelectCarClickListener _onSelectCarClickListener;

    public void setOnSelectCarClickListener(OnSelectCarClickListener listener) {
        _onSelectCarClickListener = listener;
    }

    CarListAdapter(Context context, int queryTriggerLimit) {
        super(true, queryTriggerLimit);
        _context = context;
        _measureSystemHelper = new MeasureSystemHelper(context, CarDataController.getInstance().getPreferences());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if(viewType == VIEW_TYPE_FOOTER) {
            PreferencesController prefs = new PreferencesController(_context);
            CarDataController carDataController = CarDataController.getInstance();
            // The count is 2 in demo mode, otherwise the user's car count minus CARS_COUNT_LIMIT;
            // for example 25 cars with a limit of 20 puts 5 into the template.
            String footerText = _context.getResources().getString(R.string.template_cars_count, prefs.isDemo()?2:(carDataController.getUserCarsCount() - carDataController.CARS_COUNT_LIMIT));
            View v = inflater.inflate(R.layout.spinner_item_car_footer, null);
            FooterViewHolder viewHolder = new FooterViewHolder(v);

            viewHolder.getTextView().setText(footerText);
            return viewHolder;
        }
        // the header shows the selected car
        else if(viewType == VIEW_TYPE_HEADER) {
            // Uses the same row layout as items but gets no click listener, so tapping the header
            // does nothing.
            return new SelectedCarViewHolder(inflater.inflate(R.layout.spinner_item_car, parent, false));
        }

        return new ItemViewHolder(inflater.inflate(R.layout.spinner_item_car, parent, false));
    }

    /**
     * Footer holders are not subclasses of ViewHolder, so they keep the text set at creation;
     * header and item rows both bind here with isSelectedItem false.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof CarListAdapter.ViewHolder) {
            setItemViewHolder(((ViewHolder) holder), position, false);
        }
    }

    /**
     * With footers present and a getItemCount() of 11, position 10 returns VIEW_TYPE_FOOTER; every
     * other position defers to the superclass.
     */
    @Override
    public int getItemViewType(int position) {
        if(getFootersCount() > 0) {
            if(position == getItemCount() - 1) {
                return VIEW_TYPE_FOOTER;
            }
        }

        return super.getItemViewType(position);
    }

    /**
     * Public so callers can bind a row with isSelectedItem true, which is the only way imageView1
     * becomes selected.
     */
    public void setItemViewHolder(ViewHolder holder, int position, boolean isSelectedItem) {
        CarDataHolder car = getItem(position);
        holder.getTextName().setText(car.getName());

        // A missing update time or a negative timestamp shows a dash instead of a relative time.
        if(car.getUpdateTime() == null || car.getUpdateTime().getTimestamp() <= -1) {
            holder.getTextTime().setText("-");
        }
        else {
            // The time is relative down to minutes, and the flags ask for a numeric date with the
            // year whenever a date is shown.
            holder.getTextTime().setText(car.getUpdateTime().getRelativeTimeSpanString(_context, DateUtils.MINUTE_IN_MILLIS, (DateUtils.FORMAT_NUMERIC_DATE|DateUtils.FORMAT_SHOW_YEAR)));
        }

        // INVISIBLE rather than GONE keeps the count's space, so names and times stay aligned
        // whether or not a car has events.
        if(car.getEventCount() == 0) {
            holder.getTextCount().setVisibility(View.INVISIBLE);
        }
        else {
            holder.getTextCount().setVisibility(View.VISIBLE);
            holder.getTextCount().setText(String.valueOf(car.getEventCount()));
        }

        // Speed is shown only while ignition is on, and the status view's selected state follows
        // ignition as well.
        if(!car.isIgnition()) {
            holder.getTextStatus().setText("");
            holder.getTextStatus().setSelected(false);
        }
        else {
            holder.getTextStatus().setText(_context.getString(R.string.template_speed, car.getSpeed(), _measureSystemHelper.getSpeedUnit()));
            holder.getTextStatus().setSelected(true);
        }

        holder.getImageView1().setSelected(isSelectedItem);
    }

    /**
     * Inner class so the click handler can reach the adapter's listener; getLayoutPosition is read
     * at click time, so it stays correct after rows move.
     */
    class ItemViewHolder extends ViewHolder {

        ItemViewHolder(View view) {
            super(view);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _onSelectCarClickListener.onItemClick(getLayoutPosition());
                }
            });
        }
    }

    public static class SelectedCarViewHolder extends ViewHolder {

        public SelectedCarViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds only the text view from the footer layout; its text is fixed when the holder is
     * created.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {

        private TextView _textView;

        public TextView getTextView() {
            return _textView;
        }

        FooterViewHolder(View view) {
            super(view);

            _textView = view.findViewById(R.id.textView1);
        }
    }

    /**
     * Looks up the five shared child views by id when built; the setters let a subclass swap in
     * other views for the bind code to fill.
     */
    public static abstract class ViewHolder extends RecyclerView.ViewHolder {

        private TextView _textName;
        private TextView _textTime;
        private TextView _textStatus;
        private TextView _textCount;
        private ImageView _imageView1;

        public void setImageView1(ImageView view) {
            _imageView1 = view;
        }

        public void setTextCount(TextView view) {
            _textCount = view;
        }

        public void setTextName(TextView view) {
            _textName = view;
        }

        public void setTextStatus(TextView view) {
            _textStatus = view;
        }

        public void setTextTime(TextView view) {
            _textTime = view;
        }

        public TextView getTextName() {
            return _textName;
        }

        public TextView getTextTime() {
            return _textTime;
        }

        public TextView getTextStatus() {
            return _textStatus;
        }

        public TextView getTextCount() {
            return _textCount;
        }

        public ImageView getImageView1() {
            return _imageView1;
        }

        ViewHolder(View view) {
            super(view);

            _textName = view.findViewById(R.id.textName);
            _textTime = view.findViewById(R.id.textTime);
            _textStatus = view.findViewById(R.id.textStatus);
            _textCount = view.findViewById(R.id.textCount);
            _imageView1 = view.findViewById(R.id.imageView1);
        }
    }
}
