/*
 * Stand-in for the app's backend, for tests and the start command: the users, units, cars, recorded
 * tracks and events the stand-in server keeps in memory, seeded from stubs/units.json (another file
 * through the system property standin.units). The track and event times in the file are seconds
 * before the moment the server starts, so the data stays recent.
 */
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class Model {

    /** Protocol dates count seconds from 2008-01-01T00:00:00 UTC. */
    static final long EPOCH_2008 = 1199145600L;

    public List<User> users = new ArrayList<>();
    /** Dealer ids registered with the backend; a unit of another dealer can't be registered. */
    public List<Integer> dealers = new ArrayList<>();
    public List<Unit> units = new ArrayList<>();

    public static int now() {
        return (int) (System.currentTimeMillis() / 1000 - EPOCH_2008);
    }

    static Model load(String path) throws IOException {
        Model model;
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            model = new Gson().fromJson(reader, Model.class);
        }
        int now = now();
        for (Unit unit : model.units) {
            for (double[] row : unit.track) {
                unit.points.add(new Point(now + (int) row[0], row[1], row[2], (int) row[3], row[4], (int) row[5], (int) row[6]));
            }
            for (int[] row : unit.events) {
                unit.eventList.add(new Event(now + row[0], row[1]));
            }
            unit.statesTime = unit.points.isEmpty() ? now : unit.points.get(unit.points.size() - 1).time;
        }
        return model;
    }

    public static class User {
        public String login, password, name, surname, phone;
        public boolean blocked;
        /** The push token from request 30, null until one is sent. */
        public String token;
    }

    public static class Car {
        public int id, engine, year, gpsSats, alarmType, fuelCapacity;
        public String name = "", model = "", plate = "", color = "CL_BLACK";
        public long odometer;
    }

    public static class Unit {
        public String imei;
        public int clientId, dealerId;
        /** Login of the user the unit is registered to, null while it is free. */
        public String owner;
        public Car car;
        /** The five STATES bitmaps: doors, engine, buttons, alarm, unlock (see protocol.md). */
        public int[] states = new int[5];
        public int statesTime;
        /** Last command applied (CMD_ID ordinal) and when, for the COMMAND_RESULT package; -1 none. */
        public int lastCommand = -1, lastCommandTime;
        public transient List<Point> points = new ArrayList<>();
        public transient List<Event> eventList = new ArrayList<>();
        double[][] track = new double[0][];
        int[][] events = new int[0][];

        /** The newest recorded point, null with none. */
        public Point latest() {
            return points.isEmpty() ? null : points.get(points.size() - 1);
        }

        List<Point> points(int from, int to) {
            List<Point> list = new ArrayList<>();
            for (Point point : points) {
                if (point.time >= from && point.time <= to) {
                    list.add(point);
                }
            }
            return list;
        }
    }

    public static class Point {
        public final int time, speed, voltage, temperature;
        public final double lat, lng, fuel;

        Point(int time, double lat, double lng, int speed, double fuel, int voltage, int temperature) {
            this.time = time;
            this.lat = lat;
            this.lng = lng;
            this.speed = speed;
            this.fuel = fuel;
            this.voltage = voltage;
            this.temperature = temperature;
        }
    }

    public static class Event {
        public final int time, code;

        Event(int time, int code) {
            this.time = time;
            this.code = code;
        }
    }
}
