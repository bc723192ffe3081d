/*
 * Base RecyclerView adapter for a filterable list of cars from CarDataController, with one
 * optional footer row after the last car. The footer is allowed only when the subclass asks for it
 * and not all user cars are cached. When allowed, it is shown while the filter text is empty and
 * hidden otherwise. performFiltering returns the full sorted list for queries below the threshold
 * and the subclass's getFilteredCarList result for longer ones, and publishResults swaps that list
 * in. getItemCount, getItem, getItemId, the footer methods and reloadList synchronize on one lock.
 */
package com.pelritec.core.android.adapter;

import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.holder.car.CarDataHolder;

import java.util.List;

public abstract class FilterAdapter<ViewHolder extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<ViewHolder> implements Filterable {

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_FOOTER = 2;

    protected CarDataController _carDataController;

    private final Object lock = new Object[0];
    private List<CarDataHolder> _list;
    private boolean _shouldShowFooter;
    private int _footersCount;
    private int _queryThreshold;

    public List<CarDataHolder> getList() {
        return _list;
    }

    public int getFootersCount() {
        return _footersCount;
    }

    protected FilterAdapter(boolean shouldShowFooter, int queryThreshold) {
        _carDataController = CarDataController.getInstance();
        _list = _carDataController.getCars().getSorted();
        // If all user cars are cached, the footer is disabled even when requested: passing true
        // then gives false and a footer count of 0.
        _shouldShowFooter = shouldShowFooter && !_carDataController.isAllUserCarsCached();
        _footersCount = _shouldShowFooter ? 1 : 0;
        _queryThreshold = queryThreshold;
    }

    /**
     * Every position, the footer position included, reports VIEW_TYPE_ITEM here.
     */
    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        synchronized (lock) {
            // With 3 cars and the footer shown, this returns 4, with the footer at position 3.
            return _list.size() + _footersCount;
        }
    }

    /**
     * Returns null for the footer position and for any position past the cars.
     */
    public CarDataHolder getItem(int position) {
        CarDataHolder item = null;
        synchronized (lock) {
            if (_list.size() > position) {
                item = _list.get(position);
            }
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // -1 marks positions that hold no car, such as the footer.
        long id = -1;
        synchronized (lock) {
            if (_list.size() > position) {
                id = _list.get(position).getId();
            }
        }
        return id;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                List<CarDataHolder> listFiltered;
                // Short queries restore the full sorted list instead of filtering; for example, 1
                // character against a threshold of 2.
                if (constraint.length() < _queryThreshold) {
                    listFiltered = _carDataController.getCars().getSorted();
                } else {
                    listFiltered = getFilteredCarList(constraint);
                }

                results.values = listFiltered;
                results.count = listFiltered.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null) {
                    // Replaces the list reference with the filtered result rather than copying
                    // into the current list.
                    _list = (List<CarDataHolder>) results.values;
                    notifyDataSetChanged();
                }

                // The footer is shown only for an empty query, so it never appears below filtered
                // results.
                if (TextUtils.isEmpty(constraint)) {
                    showFooter();
                } else {
                    hideFooter();
                }
            }
        };
    }

    /**
     * Copies the full sorted list into the current list object through reloadList and refreshes
     * all rows, leaving the footer state as it is.
     */
    public void resetList() {
        notifyDataSetChanged(_carDataController.getCars().getSorted());
    }

    /**
     * The footer sits at position _list.size(); it is inserted or removed only when that changes
     * whether it is shown.
     */
    private void showFooter() {
        synchronized (lock) {
            if (_shouldShowFooter && _footersCount == 0) {
                _footersCount = 1;
                notifyItemInserted(_list.size());
            }
        }
    }

    private void hideFooter() {
        synchronized (lock) {
            if (_shouldShowFooter && _footersCount == 1) {
                _footersCount = 0;
                notifyItemRemoved(_list.size());
            }
        }
    }

    private void notifyDataSetChanged(List<CarDataHolder> list) {
        reloadList(list);
        notifyDataSetChanged();
    }

    private void reloadList(List<CarDataHolder> list) {
        synchronized (lock) {
            _list.clear();
            _list.addAll(list);
        }
    }

    /**
     * Called from performFiltering, on the filter's worker thread, for queries at or above the
     * threshold. The returned list's size is read, so it must be non-null.
     */
    protected abstract List<CarDataHolder> getFilteredCarList(CharSequence constraint);
}
