/*
 * Collects the events of one car in a list that callers fill through getList.
 */
package com.pelritec.core.android.holder;

import com.pelritec.core.android.interfaces.CarData;

import java.util.ArrayList;
import java.util.List;

public class EventsHolder implements CarData {

    private int                  _carId = 0;
    /**
     * Created once and returned live by getList, so additions go straight into this holder.
     */
    private List<EventHolder> _list  = new ArrayList<EventHolder>();

    @Override
    public int getCarId() {
        return _carId;
    }

    public EventsHolder(int carId) {
        _carId = carId;
    }

    public List<EventHolder> getList() {
        return _list;
    }
}
