/*
 * Keeps cars in a concurrent map keyed by their id and adds list-style helpers for sorting by
 * name, selection and notification checks. Every method that returns a list builds a fresh one,
 * while loops run over the map's live, weakly consistent view.
 */
package com.pelritec.core.android.holder.car;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CarsHolder
        extends ConcurrentHashMap<Integer, CarDataHolder> {

    public CarsHolder() {
    }

    public CarsHolder(List<CarDataHolder> cars) {
        putAll(cars);
    }

    /**
     * Returns a new ArrayList snapshot, so sorting or editing it never touches the map.
     */
    @Override
    public List<CarDataHolder> values() {
        return new ArrayList<>(super.values());
    }

    /**
     * A car whose id is already present replaces the earlier entry, which is returned.
     */
    public CarDataHolder put(CarDataHolder car) {
        return super.put(car.getId(), car);
    }

    /**
     * Removes only when the stored value equals car; since equality compares ids, any holder with
     * the same id matches.
     */
    public boolean remove(CarDataHolder car) {
        return super.remove(car.getId(), car);
    }

    public List<CarDataHolder> getSorted() {
        final List<CarDataHolder> cars = values();
        Collections.sort(cars, new CarsComparator());
        return cars;
    }

    public List<CarDataHolder> getSelected() {
        final List<CarDataHolder> selectedCars = new ArrayList<>();
        for (CarDataHolder car : super.values()) {
            if (car.isSelected()) {
                selectedCars.add(car);
            }
        }
        return selectedCars;
    }

    public void setSelected(boolean isSelected) {
        for (CarDataHolder car : super.values()) {
            car.setSelected(isSelected);
        }
    }

    /**
     * Returns true as soon as one car has unlock alerts enabled; cars without real-time data count
     * as disabled.
     */
    public boolean isLocalNotificationEnabled() {
        for (CarDataHolder car : super.values()) {
            if (car.getCarAdditionalData() != null && car.isEnableUnlockAlert()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the car whose name sorts last, ignoring case; on an empty map, cars.get(-1) throws
     * IndexOutOfBoundsException.
     */
    public CarDataHolder removeLast() {
        final List<CarDataHolder> cars = getSorted();
        return remove(cars.get(cars.size() - 1).getId());
    }

    private void putAll(List<CarDataHolder> cars) {
        for (CarDataHolder car : cars) {
            put(car);
        }
    }

    private static class CarsComparator
            implements Comparator<CarDataHolder> {
        public int compare(CarDataHolder car1, CarDataHolder car2) {
            return car1.getName().compareToIgnoreCase(car2.getName());
        }
    }
}
