/*
 * Shows one row per day with its date, total duration and distance, and nests a list of that day's
 * trips inside the row. onBindViewHolder passes each DayTripsHolder to setUpView, which fills the
 * header, rebuilds the nested list with setUpList and then applies the day's expanded flag without
 * animation. The flag is stored on the DayTripsHolder itself, so a rebound row takes its state
 * from the day, not from the recycled view. expandItem and collapseItem update that flag together
 * with the header's selected state, and BtnClick toggles it on each header tap.
 */
package com.pelritec.core.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelritec.core.FactoryCreator;
import com.pelritec.core.R;
import com.pelritec.core.android.activity.ControllerActivity;
import com.pelritec.core.android.helper.DateTimeHelper;
import com.pelritec.core.android.helper.MeasureSystemHelper;
import com.pelritec.core.android.holder.DayTripsHolder;
import com.pelritec.core.android.holder.TripHolder;
import com.pelritec.core.tools.AddressResolver;
import com.pelritec.core.tools.Functions;
import com.prilevel.androidtools.controller.AnimationController;
import com.prilevel.androidtools.controller.AnimatorController;

import java.util.List;

/**
 * Lists trips grouped by day; each day item expands to a nested list of its trips.
 */
public abstract class TripsListAdapter extends RecyclerView.Adapter<TripsListAdapter.ViewHolder>
{
    private LayoutInflater      _inflater;
    private ControllerActivity  _activity;
    /**
     * Kept by reference; each DayTripsHolder also carries the expanded flag that this adapter
     * writes.
     */
    private List<DayTripsHolder> _list;
    private AddressResolver     _addressResolver;
    private DateTimeHelper      _dateTimeHelper;
    private int                 _animDelay;

    /**
     * Built once and shared by every nested list; using one instance is what lets the
     * remove-then-add in setUpList find an earlier copy.
     */
    private final RecyclerView.ItemDecoration _divider;

    protected MeasureSystemHelper _measureSystemHelper;

    public ControllerActivity getActivity()
    {
        return _activity;
    }

    public TripsListAdapter(ControllerActivity activity, List<DayTripsHolder> list, AddressResolver addressResolver)
    {
        _inflater = LayoutInflater.from(activity);
        _activity = activity;
        _list = list;
        _addressResolver = addressResolver;
        _measureSystemHelper = new MeasureSystemHelper(activity, activity.getPreferences());
        _dateTimeHelper = new DateTimeHelper(activity.getPreferences());

        _animDelay = activity.getResources().getInteger(R.integer.animation_default);
        // Must follow the _activity assignment, since getDivider loads its drawable through that
        // context.
        _divider = getDivider(_activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type)
    {
        return new ViewHolder(_inflater.inflate(R.layout.list_item_trips, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        DayTripsHolder dayTripsModel = null;

        // An out-of-range position or a null entry skips binding and leaves the holder as it was.
        if (_list.size() > position)
            dayTripsModel = _list.get(position);

        if (dayTripsModel != null)
            setUpView(holder, dayTripsModel);
    }

    @Override
    public int getItemCount()
    {
        return _list.size();
    }

    //================================================================
    //========================================================Set up view
    //================================================================
    protected void setUpView(ViewHolder holder, DayTripsHolder dayTrips)
    {
        // A new listener per bind ties the header to the day bound now, not to one the holder
        // showed earlier.
        holder.getViewPrimary().setOnClickListener(new BtnClick(holder, dayTrips));

        holder.getBtnMore().setVisibility(View.VISIBLE);

        holder.getTextDate().setText(_dateTimeHelper.getDateString(dayTrips.getDate()));
        // Uses the day's own duration value rather than a sum computed here from its trips.
        holder.getTextTime().setText(Functions.getInstance().formatHours(dayTrips.getDuration()));
        // Same conversion as the trip rows: distance divided by 1000 as a float, so 48200 shows as
        // 48.2 with the unit label.
        holder.getTextDistance().setText(_activity.getString(R.string.template_distance,
                dayTrips.getDistance()/1000f, _measureSystemHelper.getDistanceUnit()));

        // The nested list is rebuilt on every bind before the expand state is applied, so a
        // collapsed day still gets its adapter set.
        setUpList(holder.getListView(), dayTrips.getTrips());

        if (dayTrips.isExpanded())
            expandItem(holder, dayTrips, false);
        else
            collapseItem(holder, dayTrips, false);
    }

    private void setUpList(RecyclerView listView, List<TripHolder> list)
    {
        // A fresh LinearLayoutManager each time, since a layout manager can belong to only one
        // RecyclerView at a time.
        listView.setLayoutManager(new LinearLayoutManager(_activity));
        // An animator serves one list only, so each nested list gets its own.
        listView.setItemAnimator(new DefaultItemAnimator());
        // Rebinding a recycled holder must not stack the divider a second time
        listView.removeItemDecoration(_divider);
        listView.addItemDecoration(_divider);
        // TripListAdapter is abstract, so the nested adapter comes from FactoryCreator, given the
        // activity, this day's trips and the shared resolver.
        listView.setAdapter(FactoryCreator.getFactory(TripListAdapter.class, _activity, list, _addressResolver));
    }

    private RecyclerView.ItemDecoration getDivider(Context context)
    {
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(context.getDrawable(R.drawable.trip_list_divider));

        return decoration;
    }

    private void expandItem(ViewHolder holder, DayTripsHolder model, boolean anim)
    {
        // The model flag is written first, so the state read by onBindViewHolder and BtnClick is
        // already updated when any animation starts.
        model.setExpanded(true);
        holder.getViewPrimary().setSelected(true);

        if (anim)
        {
            // The more button sits at 270 when collapsed and turns to 360 when expanded;
            // collapsing runs the same arc backwards.
            AnimatorController.rotate(holder.getBtnMore(), 270, 360, _animDelay);
            AnimationController.showInstant(holder.getListView(), R.anim.scale_top_down_fast);
        }
        else
        {
            // Without animation the button and the nested list jump straight to the end state, as
            // during binding.
            holder.getBtnMore().setRotation(360f);
            holder.getListView().setVisibility(View.VISIBLE);
        }
    }

    private void collapseItem(ViewHolder holder, DayTripsHolder model, boolean anim)
    {
        model.setExpanded(false);
        holder.getViewPrimary().setSelected(false);

        if (anim)
        {
            AnimatorController.rotate(holder.getBtnMore(), 360, 270, _animDelay);
            AnimationController.hide(holder.getListView(), R.anim.scale_top_up_fast);
        }
        else
        {
            holder.getBtnMore().setRotation(270f);
            holder.getListView().setVisibility(View.GONE);
        }
    }

    //================================================================
    //============================================================Class
    //================================================================
    protected class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The primary view is the header whose tap toggles the day; the list view holds the nested
         * trips that expanding shows and collapsing hides.
         */
        private View        _viewPrimary;
        private TextView    _textDate;
        private TextView    _textTime;
        private TextView    _textDistance;
        private TextView    _textFuel;
        private ImageButton _btnMore;
        private RecyclerView _listView;

        public View getViewPrimary()                { return _viewPrimary; }
        public TextView getTextDate()               { return _textDate; }
        public TextView getTextTime()               { return _textTime; }
        public TextView getTextDistance()           { return _textDistance; }
        public TextView getTextFuel()               { return _textFuel; }
        public ImageButton getBtnMore()             { return _btnMore; }
        public RecyclerView getListView()           { return _listView; }

        ViewHolder(View v)
        {
            super(v);

            _viewPrimary = v.findViewById(R.id.relativeLayout1);
            _textDate = v.findViewById(R.id.textDate);
            _textTime = v.findViewById(R.id.textTime);
            _textDistance = v.findViewById(R.id.textDistance);
            _textFuel = v.findViewById(R.id.textFuel);
            _btnMore = v.findViewById(R.id.btnMore);
            _listView = v.findViewById(R.id.listView);
        }
    }

    //================================================================
    //========================================================Listeners
    //================================================================
    private class BtnClick implements View.OnClickListener
    {
        private ViewHolder _viewHolder;
        private DayTripsHolder _trips;

        public BtnClick(ViewHolder viewHolder, DayTripsHolder trips)
        {
            _viewHolder = viewHolder;
            _trips = trips;
        }

        @Override
        public void onClick(View v)
        {
            // The flag is read from the model at tap time, so each tap reverses the state left by
            // the previous one, with animation.
            if (_trips.isExpanded())
                collapseItem(_viewHolder, _trips, true);
            else
                expandItem(_viewHolder, _trips, true);
        }
    }
}
