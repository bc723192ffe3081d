/*
 * Loads cars for a typed query by asking the data server to search and blocking the filtering
 * thread until the answer comes back. getFilteredCarList registers a one-shot answer listener,
 * sends the search and waits on the shared Locker. The listener copies a successful result into
 * the list that the waiting call returns, then releases the lock.
 */
package com.pelritec.core.android.adapter.carlist;

import android.content.Context;

import com.pelritec.core.R;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.network.protocol.requests.carlist.CarListAutocompleteRequest;
import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.prilevel.androidtools.tools.Locker;

import java.util.ArrayList;
import java.util.List;

public class CarListAutocompleteAdapter extends CarListAdapter {

    /**
     * One lock per adapter pairs each search's wait with the release from its answer.
     */
    private final Locker _lock;

    public CarListAutocompleteAdapter(Context context) {
        super(context, context.getResources().getInteger(R.integer.autocomplete_query_trigger_limit));
        _lock = new Locker();
    }

    @Override
    protected List<CarDataHolder> getFilteredCarList(CharSequence constraint) {
        List<CarDataHolder> result = new ArrayList<>();
        OnAutocompleteSocketClientAnswered onAutocompleteAnswered = new OnAutocompleteSocketClientAnswered(result);
        // The listener is added before the search is sent, so even an answer that arrives at once
        // still finds it.
        _carDataController.getDataServer().getInterfaces().addOnAnsweredFront(CarListAutocompleteRequest.REQUEST_ID, onAutocompleteAnswered);
        if (_carDataController.getDataServer().searchCars(constraint.toString())) {
            // blocks until the search answer arrives
            _lock.lock();
        } else {
            // no answer comes to a search that was not sent
            _carDataController.getDataServer().getInterfaces().removeOnAnswered(CarListAutocompleteRequest.REQUEST_ID, onAutocompleteAnswered);
        }

        // Empty when the search was not sent, or when the answer carried an error code or no
        // result.
        return result;
    }

    private class OnAutocompleteSocketClientAnswered implements SocketClientInterfaces.OnSocketClientAnswered<List<CarDataHolder>> {

        private List<CarDataHolder> _queriedCars;

        public OnAutocompleteSocketClientAnswered(List<CarDataHolder> queriedCars) {
            _queriedCars = queriedCars;
        }

        @Override
        public void showResults(SocketClientInterfaces.Answer<List<CarDataHolder>> answer) {}

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<List<CarDataHolder>> answer) {
            // Removing itself first means each listener handles a single answer.
            _carDataController.getDataServer().getInterfaces().removeOnAnswered(CarListAutocompleteRequest.REQUEST_ID, this);

            // Cars are added only when the answer has a result and error code 0; the waiting
            // thread is released on every answer.
            if(answer.getResult() != null && answer.getErrorCode() == 0) {
                _queriedCars.addAll(answer.getResult());
            }
            _lock.unlock();
        }
    }
}
