/*
 * Binds a list of EventHolder entries into RecyclerView rows, each showing a status image, a title
 * and a formatted time; alarm events that carry a reason also get an expandable info section.
 * onBindViewHolder gets the title from getTitle and marks events newer than the visible car's last
 * seen timestamp. It then restores or resets the row's expansion and, by event code, decides
 * whether the row can expand. Expansion state lives in each holder's primary view: its selected
 * flag means expanded and its tag holds the bound event. Only expandable rows get a BtnClick
 * listener, which toggles between expandItem and collapseItem with animation.
 */
package com.pelritec.core.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelritec.core.R;
import com.pelritec.core.android.controller.preferences.CarPreferencesController;
import com.pelritec.core.android.controller.preferences.PreferencesController;
import com.pelritec.core.android.helper.AlertHelper;
import com.pelritec.core.android.helper.DateTimeHelper;
import com.pelritec.core.android.holder.EventHolder;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.constants.Constants;
import com.prilevel.androidtools.controller.AnimationController;
import com.prilevel.androidtools.controller.AnimatorController;

import java.util.List;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.ViewHolder> {

    private LayoutInflater _inflater;
    private DateTimeHelper _dateTimeHelper;
    private Context _context;
    private List<EventHolder> _list;
    /**
     * Car whose events are listed; set through setVisibleCar, which also loads _lastSeen.
     */
    private CarDataHolder _visibleCar;
    /**
     * Duration passed to the arrow rotation, read from the default animation integer resource.
     */
    private int _animDelay;
    /**
     * Timestamp of the visible car's last seen event; it stays 0 until setVisibleCar runs, so
     * before that any event with a positive timestamp is shown as new.
     */
    private long _lastSeen;

    public CarDataHolder getVisibleCar() {
        return _visibleCar;
    }

    public EventListAdapter(Context context, PreferencesController preferences, List<EventHolder> list) {
        _inflater = LayoutInflater.from(context);
        // Formats each event time for the time text according to the given preferences.
        _dateTimeHelper = new DateTimeHelper(preferences);
        _context = context;
        // The list is kept by reference and read directly by getItemCount and binding, so any
        // change to it must be followed by a notify call.
        _list = list;
        _animDelay = context.getResources().getInteger(R.integer.animation_default);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached, since RecyclerView
        // attaches the row itself.
        return new ViewHolder(_inflater.inflate(R.layout.list_item_event, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A position past the end of the list yields null, and the row is left as it was.
        EventHolder eventHolder = _list.size() > position ? _list.get(position) : null;
        if (eventHolder == null) {
            return;
        }

        holder.getImageStatus().setImageResource(eventHolder.getImage());
        // This title may be replaced below for events that carry an alarm reason.
        holder.getTextTitle().setText(getTitle(eventHolder.getEvent()));
        // The icon is selected when the event is later than _lastSeen; for example, with _lastSeen
        // 1000 a timestamp of 1500 selects it and 900 clears it.
        holder.getViewIcon().setSelected(eventHolder.getTime().getTimestamp() > _lastSeen);

        // Expansion state is stored in the primary view's selected flag and kept while the holder
        // shows the same event; a holder recycled for another event starts collapsed. It is
        // reapplied here without animation to set the arrow rotation and the secondary view's
        // visibility directly.
        if (holder.getViewPrimary().isSelected() && holder.getViewPrimary().getTag() == eventHolder) {
            expandItem(holder, false);
        } else {
            collapseItem(holder, false);
        }
        // Stored after the check above so the next bind of this holder can tell whether it still
        // shows the same event.
        holder.getViewPrimary().setTag(eventHolder);

        // These codes have a fixed title and never expand; every other code is checked for an
        // alarm reason.
        switch (eventHolder.getEvent()) {
            case Constants.EVENT_CONNECTION_LOST:
            case Constants.EVENT_CONNECTION_ESTABLISHED:
            case Constants.EVENT_LOW_BATTERY:
            case Constants.EVENT_SPEED_CAMERA:
            case Constants.EVENT_ALARM_DEACTIVATED:
            case Constants.EVENT_ENGINE_BLOCKED:
            case Constants.EVENT_ENGINE_UNBLOCKED:
                holder.getTextTime().setText(_dateTimeHelper.getDateTimeString(eventHolder.getTime()));
                setMoreInfoEnabled(holder, false);
                break;
            default:
                // Any value other than -1 is used as a string resource id holding the reason text.
                int reason = AlertHelper.getReason(eventHolder.getEvent());
                if (reason != -1) {
                    // Codes with a reason are titled as alarm activated, overriding the unknown
                    // title that getTitle gives them.
                    holder.getTextTitle().setText(_context.getString(R.string.event_alarm_activated));

                    String reasonText = _context.getString(reason);
                    // An empty reason string leaves nothing to show, so the row stays
                    // non-expandable.
                    if (TextUtils.isEmpty(reasonText)) {
                        holder.getTextTime().setText(_dateTimeHelper.getDateTimeString(eventHolder.getTime()));
                        setMoreInfoEnabled(holder, false);
                    } else {
                        holder.getTextTime().setText(_dateTimeHelper.getDateTimeString(eventHolder.getTime()));
                        // The info text sits in the secondary view, which only expandItem makes
                        // visible.
                        holder.getTextInfo().setText(reasonText);
                        setMoreInfoEnabled(holder, true);
                    }
                } else {
                    holder.getTextTime().setText(_dateTimeHelper.getDateTimeString(eventHolder.getTime()));
                    setMoreInfoEnabled(holder, false);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return _list.size();
    }

    /**
     * Reads the last seen event from this car's own preferences, so car must be non-null. No
     * notify call is made, so rows already bound keep their new markers until they are bound
     * again.
     */
    public void setVisibleCar(CarDataHolder car) {
        _visibleCar = car;
        _lastSeen = new CarPreferencesController(_context, car.getId()).getLastSeenEvent();
    }

    /**
     * Enabling sets a new listener that replaces any earlier one. Disabling hides the button;
     * INVISIBLE keeps its space, and the listener is removed.
     */
    private void setMoreInfoEnabled(ViewHolder holder, boolean enabled) {
        if (enabled) {
            BtnClick newListener = new BtnClick(holder);
            holder.getViewPrimary().setOnClickListener(newListener);
            holder.getBtnMore().setVisibility(View.VISIBLE);
        } else {
            holder.getViewPrimary().setOnClickListener(null);
            holder.getBtnMore().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the selected flag first so the next BtnClick collapses the row. The animated path
     * rotates the arrow from 0 to 180 and shows the secondary view; the instant path used while
     * binding sets that end state directly.
     */
    private void expandItem(ViewHolder holder, boolean animate) {
        holder.getViewPrimary().setSelected(true);
        if (animate) {
            AnimatorController.rotate(holder.getBtnMore(), 0, 180, _animDelay);
            AnimationController.showInstant(holder.getViewSecondary(), R.anim.scale_top_down_fast);
        } else {
            holder.getBtnMore().setRotation(180);
            holder.getViewSecondary().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rotates the arrow from 180 to 360, which looks the same as 0, so the next animated expand
     * starting at 0 shows no jump. The instant path uses GONE so the hidden secondary view takes
     * no space.
     */
    private void collapseItem(ViewHolder holder, boolean animate) {
        holder.getViewPrimary().setSelected(false);
        if (animate) {
            AnimatorController.rotate(holder.getBtnMore(), 180, 360, _animDelay);
            AnimationController.hide(holder.getViewSecondary(), R.anim.scale_top_up_fast);
        } else {
            holder.getBtnMore().setRotation(360);
            holder.getViewSecondary().setVisibility(View.GONE);
        }
    }

    /**
     * Maps an event code to its title string; any code not listed, including alarm reason codes,
     * gets the unknown title.
     */
    private String getTitle(int event) {
        switch (event) {
            case Constants.EVENT_CONNECTION_LOST:
                return _context.getString(R.string.event_connection_lost);
            case Constants.EVENT_CONNECTION_ESTABLISHED:
                return _context.getString(R.string.event_connection_established);
            case Constants.EVENT_ALARM_ACTIVATED:
                return _context.getString(R.string.event_alarm_activated);
            case Constants.EVENT_LOW_BATTERY:
                return _context.getString(R.string.event_low_battery);
            case Constants.EVENT_SPEED_CAMERA:
                return _context.getString(R.string.event_speed_camera);
            case Constants.EVENT_ALARM_DEACTIVATED:
                return _context.getString(R.string.event_alarm_deactivated);
            case Constants.EVENT_ENGINE_BLOCKED:
                return _context.getString(R.string.event_engine_blocked);
            case Constants.EVENT_ENGINE_UNBLOCKED:
                return _context.getString(R.string.event_engine_unblocked);
            default:
                return _context.getString(R.string.event_unknown);
        }
    }

    /**
     * Looks up the row's child views once per inflated layout so binding does not search the view
     * tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private View _viewPrimary;
        private View _viewSecondary;
        private View _viewIcon;
        private ImageView _imageStatus;
        private TextView _textTitle;
        private TextView _textTime;
        private TextView _textInfo;
        private ImageButton _btnMore;

        ViewHolder(View view) {
            super(view);
            _viewPrimary = view.findViewById(R.id.relativeLayout1);
            _viewSecondary = view.findViewById(R.id.linearLayout1);
            _viewIcon = view.findViewById(R.id.imageView1);
            _imageStatus = view.findViewById(R.id.imageStatus);
            _textTitle = view.findViewById(R.id.textTitle);
            _textTime = view.findViewById(R.id.textTime);
            _textInfo = view.findViewById(R.id.textInfo);
            _btnMore = view.findViewById(R.id.btnMore);
        }

        public View getViewPrimary() {
            return _viewPrimary;
        }

        public View getViewSecondary() {
            return _viewSecondary;
        }

        public View getViewIcon() {
            return _viewIcon;
        }

        public ImageView getImageStatus() {
            return _imageStatus;
        }

        public TextView getTextTitle() {
            return _textTitle;
        }

        public TextView getTextTime() {
            return _textTime;
        }

        public TextView getTextInfo() {
            return _textInfo;
        }

        public ImageButton getBtnMore() {
            return _btnMore;
        }
    }

    /**
     * Tied to one holder and reads its selected flag at click time instead of keeping its own
     * state, so a click always toggles from the row's current expansion.
     */
    private class BtnClick implements View.OnClickListener {

        private ViewHolder _viewHolder;

        public BtnClick(ViewHolder viewHolder) {
            _viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            if (_viewHolder.getViewPrimary().isSelected()) {
                collapseItem(_viewHolder, true);
            } else {
                expandItem(_viewHolder, true);
            }
        }
    }
}
