/*
 * Stand-in for the app's backend, for tests and the start command: works out the trip report (28),
 * the trip points and trip events (32) and the fuel history (34) from a unit's recorded track.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Track {

    /** A standstill this long or longer ends a trip; a shorter one is a stop within the trip. */
    static final int STOP_SEC = 300;
    static final int OVERSPEED_KMH = 110;
    static final double FUEL_FILL_LITRES = 3;
    static final int EVENT_ALARM_ACTIVATED = 2, EVENT_ALARM_DEACTIVATED = 5;
    /** TripEventHolder.TYPE ordinals. */
    static final int PARKING = 1, ALARM = 3, FUEL_ADDED = 5, OVER_SPEEDING = 11;

    private Track() {
    }

    /** Great-circle distance in metres (haversine). */
    static double metres(Model.Point a, Model.Point b) {
        double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Direction of travel from a to b in degrees, 0 = north. */
    static int bearing(Model.Point a, Model.Point b) {
        double y = Math.sin(Math.toRadians(b.lng - a.lng)) * Math.cos(Math.toRadians(b.lat));
        double x = Math.cos(Math.toRadians(a.lat)) * Math.sin(Math.toRadians(b.lat))
                - Math.sin(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.cos(Math.toRadians(b.lng - a.lng));
        return (int) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    /** Marks the points of parkings: standstills of STOP_SEC or more, and those at either end of the list. */
    private static boolean[] parked(List<Model.Point> points) {
        int n = points.size();
        boolean[] parked = new boolean[n];
        for (int i = 0; i < n; i++) {
            if (points.get(i).speed > 0) {
                continue;
            }
            int k = i;
            while (k + 1 < n && points.get(k + 1).speed == 0) {
                k++;
            }
            boolean parking = i == 0 || k == n - 1 || points.get(k + 1).time - points.get(i).time >= STOP_SEC;
            for (int j = i; j <= k; j++) {
                parked[j] = parking;
            }
            i = k;
        }
        return parked;
    }

    /** Trip report body: trips from the last parked point to the next parked one, grouped by local day. */
    static void report(int carId, List<Model.Point> points, int utcOffsetMin, Frame out) {
        boolean[] parked = parked(points);
        TreeMap<Integer, Frame> days = new TreeMap<>();
        int n = points.size();
        for (int i = 0; ; ) {
            while (i < n && parked[i]) {
                i++;
            }
            if (i >= n) {
                break;
            }
            int start = i > 0 ? i - 1 : i;
            while (i < n && !parked[i]) {
                i++;
            }
            int end = i < n ? i : n - 1;
            int offset = utcOffsetMin * 60;
            int day = Math.floorDiv(points.get(start).time + offset, 86400) * 86400 - offset;
            trip(points, start, end, days.computeIfAbsent(day, d -> new Frame()).item());
        }
        out.i32(carId).i32(days.size());
        for (Map.Entry<Integer, Frame> day : days.entrySet()) {
            out.i32(day.getKey()).i32(day.getValue().count()).add(day.getValue());
        }
    }

    private static void trip(List<Model.Point> points, int start, int end, Frame out) {
        int driving = 0, stopped = 0;
        double distance = 0, fuel = 0;
        for (int k = start; k < end; k++) {
            Model.Point a = points.get(k), b = points.get(k + 1);
            if (a.speed == 0 && b.speed == 0) {
                stopped += b.time - a.time;
            } else {
                driving += b.time - a.time;
            }
            distance += metres(a, b);
            fuel += Math.max(0, a.fuel - b.fuel);
        }
        Model.Point from = points.get(start), to = points.get(end);
        out.i32(from.time).i32(to.time).f32(from.lat).f32(from.lng).f32(to.lat).f32(to.lng)
                .i32(driving).i32(stopped).i32((int) distance)
                .f32(distance > 0 ? fuel * 100000 / distance : 0).f32(fuel);
    }

    /** Trip points body: the points, then the parkings, fuel fills, overspeeds and alarms among them. */
    static void points(Model.Unit unit, List<Model.Point> points, Frame out) {
        out.i32(unit.car.id).i32(points.size());
        for (Model.Point point : points) {
            out.i32(point.time).f32(point.lat).f32(point.lng).f32(point.fuel).i16(point.speed);
        }
        Frame events = new Frame();
        boolean[] parked = parked(points);
        int n = points.size();
        for (int i = 0; i < n; i++) {
            Model.Point point = points.get(i);
            if (parked[i] && (i == 0 || !parked[i - 1])) {
                int k = i;
                while (k + 1 < n && parked[k + 1]) {
                    k++;
                }
                event(events, PARKING, point.time, points.get(k + 1 < n ? k + 1 : k).time, point, 0, 0, 0);
            }
            if (i > 0 && point.fuel - points.get(i - 1).fuel >= FUEL_FILL_LITRES) {
                event(events, FUEL_ADDED, points.get(i - 1).time, point.time, point, point.fuel - points.get(i - 1).fuel, 0, 0);
            }
            if (point.speed > OVERSPEED_KMH && (i == 0 || points.get(i - 1).speed <= OVERSPEED_KMH)) {
                int k = i, min = point.speed, max = point.speed;
                while (k + 1 < n && points.get(k + 1).speed > OVERSPEED_KMH) {
                    k++;
                    min = Math.min(min, points.get(k).speed);
                    max = Math.max(max, points.get(k).speed);
                }
                event(events, OVER_SPEEDING, point.time, points.get(k).time, point, 0, min, max);
            }
        }
        if (n > 0) {
            alarms(unit, points, events);
        }
        out.i32(events.count()).add(events);
    }

    /** Alarms raised within the points' time span, from activation to the next deactivation. */
    private static void alarms(Model.Unit unit, List<Model.Point> points, Frame events) {
        List<Model.Event> list = new ArrayList<>(unit.eventList);
        for (int i = 0; i < list.size(); i++) {
            Model.Event event = list.get(i);
            if (event.code != EVENT_ALARM_ACTIVATED || event.time < points.get(0).time
                    || event.time > points.get(points.size() - 1).time) {
                continue;
            }
            int end = event.time;
            for (int k = i + 1; k < list.size(); k++) {
                if (list.get(k).code == EVENT_ALARM_DEACTIVATED) {
                    end = list.get(k).time;
                    break;
                }
            }
            Model.Point at = points.get(0);
            for (Model.Point point : points) {
                if (point.time <= event.time) {
                    at = point;
                }
            }
            event(events, ALARM, event.time, end, at, 0, 0, 0);
        }
    }

    private static void event(Frame out, int type, int start, int end, Model.Point at, double amount, int minSpeed, int maxSpeed) {
        out.item().i16(type).i32(start).i32(end).f32(at.lat).f32(at.lng).f32(amount).i16(minSpeed).i16(maxSpeed);
    }

    /** Fuel history body: the fuel level at each point and the distance driven since the first. */
    static void fuel(List<Model.Point> points, Frame out) {
        out.i32(points.size());
        double distance = 0;
        for (int i = 0; i < points.size(); i++) {
            if (i > 0) {
                distance += metres(points.get(i - 1), points.get(i));
            }
            out.i32(points.get(i).time).f32(points.get(i).fuel).i64((long) distance);
        }
    }
}
