/*
 * Binds trips into expandable rows that show departure and destination times, total, driving and
 * stopped durations and distance, and fills both address fields asynchronously through the
 * AddressResolver. Binding runs from onBindViewHolder to setUpView, which attaches one BtnClick
 * per row, starts the address lookups and then gives the row its expanded or collapsed look
 * without animation. The expanded state lives only in the primary view's selected flag, which
 * expandItem and collapseItem set and BtnClick reads on each tap. Address answers come back
 * through OnAddressResult, which uses the TextView's tag to ignore a lookup the row has since
 * replaced.
 */
package com.pelritec.core.android.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelritec.core.R;
import com.pelritec.core.android.activity.ControllerActivity;
import com.pelritec.core.android.controller.FragmentController;
import com.pelritec.core.android.helper.DateTimeHelper;
import com.pelritec.core.android.helper.MeasureSystemHelper;
import com.pelritec.core.android.holder.AddressHolder;
import com.pelritec.core.android.holder.LocationHolder;
import com.pelritec.core.android.holder.TripHolder;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.tools.AddressResolver;
import com.pelritec.core.tools.Functions;
import com.prilevel.androidtools.controller.AnimationController;
import com.prilevel.androidtools.controller.AnimatorController;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Abstract, so it is only used through a subclass; setUpView is protected and _measureSystemHelper
 * is visible to subclasses.
 */
public abstract class TripListAdapter extends RecyclerView.Adapter<TripListAdapter.ViewHolder>
{
    private LayoutInflater      _inflater;
    private ControllerActivity  _activity;
    /**
     * The list is kept by reference, not copied, so getItemCount and binding see later changes to
     * it; rows still need a notify call from its owner to refresh.
     */
    private List<TripHolder>    _list;
    private AddressResolver     _addressResolver;
    private DateTimeHelper      _dateTimeHelper;
    /**
     * Read once from R.integer.animation_default and passed to every animated rotation of the more
     * button.
     */
    private int                 _animDelay;

    protected MeasureSystemHelper _measureSystemHelper;

    public ControllerActivity getActivity()
    {
        return _activity;
    }

    protected TripListAdapter(ControllerActivity activity, List<TripHolder> list, AddressResolver addressResolver)
    {
        _inflater = LayoutInflater.from(activity);
        _activity = activity;
        _list = list;
        _addressResolver = addressResolver;
        // Both helpers take the activity's preferences; the distance unit label and the time
        // strings of each row come from them.
        _measureSystemHelper = new MeasureSystemHelper(activity, activity.getPreferences());
        _dateTimeHelper = new DateTimeHelper(activity.getPreferences());

        _animDelay = activity.getResources().getInteger(R.integer.animation_default);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type)
    {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params of list_item_trip apply.
        return new ViewHolder(_inflater.inflate(R.layout.list_item_trip, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        TripHolder trip = null;

        // A position at or beyond the list size, or a null entry, skips binding and leaves the
        // holder showing whatever it last held.
        if (_list.size() > position)
            trip = _list.get(position);

        if (trip != null)
            setUpView(holder, trip);
    }

    @Override
    public int getItemCount()
    {
        return _list.size();
    }

    //================================================================
    //========================================================Set up view
    //================================================================
    protected void setUpView(ViewHolder holder, TripHolder trip)
    {
        // One listener serves both the row and the map button; it keeps this trip and holder and
        // tells the two views apart by id.
        BtnClick click = new BtnClick(trip, holder);
        holder.getViewPrimary().setOnClickListener(click);
        holder.getBtnMap().setOnClickListener(click);

        holder.getBtnMore().setVisibility(View.VISIBLE);

        getAddress(trip, holder);

        holder.getTextTimeDeparture().setText(_dateTimeHelper.getTimeString(trip.getDateFrom()));
        holder.getTextTimeDestination().setText(_dateTimeHelper.getTimeString(trip.getDateTo()));

        // Total duration is driving plus stopped, summed before formatting: 3000 and 600 give 3600
        // passed to formatHours.
        holder.getTextDuration().setText(Functions.getInstance().formatHours(trip.getDurationDriving() + trip.getDurationStopped()));
        // Distance is divided by 1000 as a float and goes into the template with the unit label,
        // so 12500 is shown as 12.5 followed by that label.
        holder.getTextDistance().setText(_activity.getString(R.string.template_distance,
                trip.getDistance()/1000f, _measureSystemHelper.getDistanceUnit()));

        holder.getTextDurationDriver().setText(Functions.getInstance().formatHours(trip.getDurationDriving()));
        holder.getTextDurationStopped().setText(Functions.getInstance().formatHours(trip.getDurationStopped()));

        // The selected flag belongs to the recycled view, not to the trip, so a rebound row keeps
        // the expanded state its view last had; passing false applies it without animation.
        if (holder.getViewPrimary().isSelected())
            expandItem(holder, false);
        else
            collapseItem(holder, false);
    }

    private void getAddress(TripHolder trip, ViewHolder viewHolder)
    {
        LocationHolder locationFrom = trip.getLocationFrom();
        LocationHolder locationTo = trip.getLocationTo();

        // Both fields show the loading label first, so a recycled row does not keep the previous
        // trip's address while lookups run, and a lookup that answers at once is not overwritten
        // by the label.
        viewHolder.getTextAddressDeparture().setText(R.string.label_loading_address);
        viewHolder.getTextAddressDestination().setText(R.string.label_loading_address);

        // A missing location sends no request, so that field keeps the loading label.
        if (locationFrom != null)
        {
            // Each OnAddressResult tags its TextView when constructed, so building the request
            // here marks this lookup as the current one for the departure field.
            _addressResolver.getAddress(AddressResolver.Request.builder()
                .context(_activity)
                .lat(locationFrom.getLat())
                .lng(locationFrom.getLng())
                .onAnswer(new OnAddressResult(viewHolder.getTextAddressDeparture())).build());
        }

        if (locationTo != null)
        {
            _addressResolver.getAddress(AddressResolver.Request.builder()
                .context(_activity)
                .lat(locationTo.getLat())
                .lng(locationTo.getLng())
                .onAnswer(new OnAddressResult(viewHolder.getTextAddressDestination())).build());
        }
    }

    /**
     * The selected flag is the stored state, so it is set before the visuals. When anim is false
     * the arrow and the secondary view jump straight to the state the animation ends in, as during
     * binding.
     */
    private void expandItem(ViewHolder holder, boolean anim)
    {
        holder.getViewPrimary().setSelected(true);

        if (anim)
        {
            AnimatorController.rotate(holder.getBtnMore(), 0, 180, _animDelay);
            AnimationController.showInstant(holder.getViewSecondary(), R.anim.scale_top_down_fast);
        }
        else
        {
            holder.getBtnMore().setRotation(180f);
            holder.getViewSecondary().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of expandItem: clears the selected flag first, then either animates the button and
     * hides the secondary view, or sets the final rotation and GONE directly, which also removes
     * the view from layout.
     */
    private void collapseItem(ViewHolder holder, boolean anim)
    {
        holder.getViewPrimary().setSelected(false);

        if (anim)
        {
            // Collapsing turns on from 180 to 360 rather than back to 0; 360 looks the same as 0,
            // so the next expand, which starts at 0, begins from the angle already shown.
            AnimatorController.rotate(holder.getBtnMore(), 180, 360, _animDelay);
            AnimationController.hide(holder.getViewSecondary(), R.anim.scale_top_up_fast);
        }
        else
        {
            holder.getBtnMore().setRotation(360f);
            holder.getViewSecondary().setVisibility(View.GONE);
        }
    }

    //================================================================
    //============================================================Class
    //================================================================
    protected class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The primary view is the part whose tap toggles the row; the secondary view is the part
         * shown only while the row is expanded.
         */
        private View        _viewPrimary;
        private View        _viewSecondary;
        private TextView    _textAddressDeparture;
        private TextView    _textTimeDeparture;
        private TextView    _textAddressDestination;
        private TextView    _textTimeDestination;
        private TextView    _textDuration;
        private TextView    _textDistance;
        private TextView    _textFuel;
        private TextView    _textFuelConsumption;
        private TextView    _textFuelConsumptionLabel;
        private TextView    _textDurationDriver;
        private TextView    _textDurationStopped;
        private ImageButton _btnMap;
        private ImageButton _btnMore;

        public View getViewPrimary()                            { return _viewPrimary; }
        public View getViewSecondary()                          { return _viewSecondary; }
        public TextView getTextAddressDeparture()               { return _textAddressDeparture; }
        public TextView getTextTimeDeparture()                  { return _textTimeDeparture; }
        public TextView getTextAddressDestination()             { return _textAddressDestination; }
        public TextView getTextTimeDestination()                { return _textTimeDestination; }
        public TextView getTextDuration()                       { return _textDuration; }
        public TextView getTextDistance()                       { return _textDistance; }
        public TextView getTextFuel()                           { return _textFuel; }
        public TextView getTextFuelConsumption()                { return _textFuelConsumption; }
        public TextView getTextFuelConsumptionLabel()           { return _textFuelConsumptionLabel; }
        public TextView getTextDurationDriver()                 { return _textDurationDriver; }
        public TextView getTextDurationStopped()                { return _textDurationStopped; }
        public ImageButton getBtnMap()                          { return _btnMap; }
        public ImageButton getBtnMore()                         { return _btnMore; }

        /**
         * Looks up each child view once per inflated row, so binding does not search the layout
         * again; the ids come from list_item_trip.
         */
        ViewHolder(View v)
        {
            super(v);

            _viewPrimary = v.findViewById(R.id.constraintLayout1);
            _viewSecondary = v.findViewById(R.id.constraintLayout2);
            _textAddressDeparture = v.findViewById(R.id.textAddressDeparture);
            _textTimeDeparture = v.findViewById(R.id.textTimeDeparture);
            _textAddressDestination = v.findViewById(R.id.textAddressDestination);
            _textTimeDestination = v.findViewById(R.id.textTimeDestination);
            _textDuration = v.findViewById(R.id.textDuration);
            _textDistance = v.findViewById(R.id.textDistance);
            _textFuel = v.findViewById(R.id.textFuel);
            _textFuelConsumption = v.findViewById(R.id.textFuelConsumption);
            _textFuelConsumptionLabel = v.findViewById(R.id.textFuelConsumptionLabel);
            _textDurationDriver = v.findViewById(R.id.textDurationDriving);
            _textDurationStopped = v.findViewById(R.id.textDurationStopped);
            _btnMap = v.findViewById(R.id.btnMap);
            _btnMore = v.findViewById(R.id.btnMore);
        }
    }

    /**
     * Created anew on each bind, so it always points at the trip bound last to that holder.
     */
    private class BtnClick implements View.OnClickListener
    {
        private TripHolder  _trip;
        private ViewHolder  _viewHolder;

        public BtnClick(TripHolder trip, ViewHolder viewHolder)
        {
            _trip = trip;
            _viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v)
        {
            int id = v.getId();

            if (id == R.id.constraintLayout1)
            {
                // The state is read from the selected flag at tap time, so repeated taps alternate
                // between animated expand and collapse.
                if (_viewHolder.getViewPrimary().isSelected())
                    collapseItem(_viewHolder, true);
                else
                    expandItem(_viewHolder, true);
            }
            else if (id == R.id.btnMap)
            {
                // The map screen receives the trip's time window as start and end timestamps plus
                // a single-car flag, not the trip object itself.
                Bundle bundle = new Bundle();
                bundle.putBoolean("single_car_mode", true);
                bundle.putLong("trip_start_time", _trip.getDateFrom().getTimestamp());
                bundle.putLong("trip_end_time", _trip.getDateTo().getTimestamp());

                // The target fragment is built with this bundle first and then handed to the
                // shared FragmentController to be shown.
                FragmentController.getInstance().changeFragment(_activity,
                        FragmentController.getInstance().getFragment(_activity, EnumConstants.FRAGMENT.TRIP_ON_MAP,
                            bundle, true, false),
                        EnumConstants.FRAGMENT.TRIP_ON_MAP, true, true);
            }
        }
    }

    /**
     * Writes the resolved address into the TextView it was built with. No Disposable is kept, so a
     * pending lookup is not cancelled when the row is rebound; the view is tagged with its latest
     * lookup, and the answer of an earlier one is dropped.
     */
    private class OnAddressResult implements SingleObserver<AddressHolder>
    {
        private TextView _textView;

        public OnAddressResult(TextView view)
        {
            _textView = view;
            _textView.setTag(this);
        }

        @Override
        public void onSubscribe(Disposable d) {}

        @Override
        public void onSuccess(AddressHolder addressModel)
        {
            // Identity comparison: only the observer that last tagged the view may write, so a
            // newer lookup for the same field wins even if an older one answers later.
            if (_textView.getTag() == this)
                _textView.setText(addressModel.getAddress());
        }

        @Override
        public void onError(Throwable e)
        {
            // On failure the no-address label replaces the loading label, under the same tag
            // check.
            if (_textView.getTag() == this)
                _textView.setText(R.string.label_no_address);
        }
    }
}
