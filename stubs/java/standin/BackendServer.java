/*
 * Stand-in for the app's backend, for tests and the start command. It speaks the app's binary TCP
 * protocol (../shared/protocol.md, as network/TCPClient and its answer parsers read it) on
 * 127.0.0.1:8433, one thread per connection, and keeps users, sessions, units, cars, commands and
 * push tokens in memory, seeded from stubs/units.json. Every answer is computed from that state and
 * from what the client sent; when a unit's state changes, the packages selected by each connection's
 * ConfigRealTime mask for that car are pushed (code 0, localId 0).
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {

    public static final int PORT = 8433;
    /** Answer states (ErrorCodes). */
    static final int OK = 0, WRONG_SESSION_ID = 1, REQUEST_ERROR = 2, WRONG_USER_OR_PASS = 3, USER_IS_BLOCKED = 4,
            WRONG_OLD_PASSWORD = 5, WEAK_NEW_PASSWORD = 6, EMPTY_VEHICLE_LIST = 7, DEVICE_ALREADY_ASSIGNED = 8,
            DEVICE_DOES_NOT_EXIST = 9, DEALER_CLIENT_NOT_REGISTERED = 10, VERSION_TOO_OLD = 11, VEHICLE_NOT_FOUND = 12;
    /** CarData packages: ids are the bit numbers of the ConfigRealTime mask. */
    static final int POS = 0, SENSORS = 1, STATES = 2, COMMAND_RESULT = 3, EVENT = 4, FUEL = 5;
    static final int MIN_PASSWORD = 6;
    /**
     * The client records a request under its sequence only after writing it, so an answer must not
     * come back sooner than a real network would bring it.
     */
    static final int LATENCY_MS = 20;
    /** STATES byte and bit each CMD_ID ordinal switches; BLINK_LIGHTS (3) switches none. */
    private static final int[][] COMMAND_BITS = {{2, 0x01}, {2, 0x04}, {3, 0x10}, {0, 0}, {2, 0x02},
            {3, 0x20}, {3, 0x40}, {3, 0x80}, {4, 0x01}, {4, 0x02}};
    /** STATES byte, bit and value each event code (Constants.EVENT_*) sets. */
    private static final int[][] EVENT_BITS = {{3, 0x01, 0}, {3, 0x01, 1}, {3, 0x02, 1}, {3, 0x04, 1},
            {3, 0x08, 1}, {3, 0x02, 0}, {1, 0x80, 1}, {1, 0x80, 0}};

    private static BackendServer _instance;

    private final int _port;
    private final Model _model;
    private final Map<String, Model.User> _sessions = new HashMap<>();
    private final Map<Integer, byte[]> _lastRequests = new HashMap<>();
    private final Map<Integer, Integer> _requestCounts = new HashMap<>();
    private final List<Connection> _connections = new CopyOnWriteArrayList<>();
    private final SecureRandom _random = new SecureRandom();
    private ServerSocket _serverSocket;
    /** Lowest client version (sent in RemindSessionId) the server serves; older ones get VERSION_TOO_OLD. */
    private int _minClientVersion;

    /** Starts the server on PORT once; later calls return the running one. */
    public static synchronized BackendServer start() {
        return start(PORT);
    }

    public static synchronized BackendServer start(int port) {
        if (_instance == null) {
            BackendServer server = new BackendServer(port);
            server.listen();
            _instance = server;
        }
        return _instance;
    }

    public BackendServer(int port) {
        _port = port;
        try {
            _model = Model.load(System.getProperty("standin.units", "stubs/units.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void listen() {
        try {
            _serverSocket = new ServerSocket();
            _serverSocket.setReuseAddress(true);
            // server.example as the JVM's hosts file maps it: 127.0.0.1 in stubs/hosts.
            _serverSocket.bind(new InetSocketAddress(InetAddress.getByName("server.example"), _port));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Thread thread = new Thread(() -> {
            while (!_serverSocket.isClosed()) {
                try {
                    Connection connection = new Connection(_serverSocket.accept());
                    _connections.add(connection);
                    connection.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "standin-accept");
        thread.setDaemon(true);
        thread.start();
        System.out.println("[standin] backend listening on " + _serverSocket.getLocalSocketAddress());
    }

    public void stop() {
        synchronized (BackendServer.class) {
            if (_instance == this) {
                _instance = null;
            }
        }
        try {
            _serverSocket.close();
        } catch (IOException ignore) {
        }
        for (Connection connection : _connections) {
            connection.close();
        }
    }

    // ---- for tests: what the server received and its state ----

    /** Body (after the 7-byte header) of the last request with this id, null if none came. */
    public synchronized byte[] lastRequest(int requestId) {
        return _lastRequests.get(requestId);
    }

    public synchronized int requestCount(int requestId) {
        return _requestCounts.getOrDefault(requestId, 0);
    }

    /** A user by login; a registered user's login is the e-mail and the password the one mailed. */
    public synchronized Model.User user(String login) {
        for (Model.User user : _model.users) {
            if (user.login.equals(login)) {
                return user;
            }
        }
        return null;
    }

    public synchronized Model.Unit unit(String imei) {
        for (Model.Unit unit : _model.units) {
            if (unit.imei.equals(imei)) {
                return unit;
            }
        }
        return null;
    }

    public synchronized boolean hasSession(String login) {
        for (Model.User user : _sessions.values()) {
            if (user.login.equals(login)) {
                return true;
            }
        }
        return false;
    }

    /** The server forgets the user's sessions, as after a restart: the next RemindSessionId is refused. */
    public synchronized void dropSessions(String login) {
        _sessions.values().removeIf(user -> user.login.equals(login));
    }

    public synchronized void setMinClientVersion(int version) {
        _minClientVersion = version;
    }

    /** The unit reports new STATES bitmaps (doors, engine, buttons, alarm, unlock): pushed to listeners. */
    public void setStates(String imei, int doors, int engine, int buttons, int alarm, int unlock) {
        Model.Unit unit;
        synchronized (this) {
            unit = unit(imei);
            unit.states = new int[]{doors, engine, buttons, alarm, unlock};
            unit.statesTime = nextStatesTime(unit);
        }
        push(unit, 1 << STATES);
    }

    /** Dates count whole seconds and the app keeps only newer states: each change is dated after the last. */
    private static int nextStatesTime(Model.Unit unit) {
        return Math.max(Model.now(), unit.statesTime + 1);
    }

    /** The unit raises an event (Constants.EVENT_* code): it is recorded, applied to the states and pushed. */
    public void raiseEvent(String imei, int code) {
        Model.Unit unit;
        synchronized (this) {
            unit = unit(imei);
            int[] bit = EVENT_BITS[code];
            unit.states[bit[0]] = bit[2] == 1 ? unit.states[bit[0]] | bit[1] : unit.states[bit[0]] & ~bit[1];
            unit.statesTime = nextStatesTime(unit);
            unit.eventList.add(new Model.Event(unit.statesTime, code));
        }
        push(unit, 1 << EVENT | 1 << STATES);
    }

    /** Closes every client connection, as a dropped network or a server restart would. */
    public void dropConnections() {
        for (Connection connection : _connections) {
            connection.close();
        }
    }

    // ---- answers ----

    private synchronized byte[] answer(Connection connection, int id, int sequence, byte[] body) {
        _lastRequests.put(id, body);
        _requestCounts.merge(id, 1, Integer::sum);
        Frame out = new Frame();
        int state = answer(connection, id, ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN), out);
        return Frame.answer(id, sequence, state, state == OK ? out : new Frame());
    }

    private int answer(Connection connection, int id, ByteBuffer in, Frame out) {
        switch (id) {
            case 12:
                return OK;
            case 40:
                return login(Frame.str(in), Frame.str(in), out);
            case 2:
                return _sessions.remove(Frame.str(in)) != null ? OK : WRONG_SESSION_ID;
            case 43:
                if (in.getShort() < _minClientVersion) {
                    return VERSION_TOO_OLD;
                }
                return remindSession(connection, Frame.str(in), out);
            case 36:
                return checkImei(Frame.str(in), out);
            case 37:
                return register(in);
        }
        Model.User user = connection._session == null ? null : _sessions.get(connection._session);
        if (user == null) {
            return WRONG_SESSION_ID;
        }
        switch (id) {
            case 45:
            case 46:
                return carList(user, Frame.str(in), in.getInt(), id == 45, out);
            case 42:
                return updateUser(user, in);
            case 30:
                user.token = Frame.str(in);
                return OK;
        }
        int carId = in.getInt();
        Model.Unit unit = null;
        for (Model.Unit each : _model.units) {
            if (each.car.id == carId && user.login.equals(each.owner)) {
                unit = each;
            }
        }
        if (unit == null) {
            return VEHICLE_NOT_FOUND;
        }
        switch (id) {
            case 44:
                packages(unit, 1 << POS | 1 << SENSORS | 1 << STATES | 1 << FUEL, out);
                return OK;
            case 14:
                connection._masks.put(carId, in.get() & 0xFF);
                return OK;
            case 17:
                return command(connection, unit, in.get() & 0xFF, in.get() != 0, out);
            case 38:
                Model.Car car = unit.car;
                out.i32(car.id).str(car.plate).str(car.model).i16(car.year).str(car.color).i8(car.engine)
                        .i64(car.odometer).str(unit.imei).i8(car.gpsSats);
                return OK;
            case 39:
                Frame.str(in); // IMEI of the car, known from the car id
                unit.car.name = Frame.str(in);
                carDetails(unit.car, in);
                return OK;
            case 16:
                int begin = in.getInt(), end = in.getInt();
                for (Model.Event event : unit.eventList) {
                    if (event.time >= begin && event.time <= end) {
                        out.i32(event.time).i8(event.code);
                    }
                }
                return OK;
            case 34:
                Track.fuel(unit.points(in.getInt(), in.getInt()), out);
                return OK;
            case 28:
                Track.report(carId, unit.points(in.getInt(), in.getInt()), in.getShort(), out);
                return OK;
            case 32:
                Track.points(unit, unit.points(in.getInt(), in.getInt()), out);
                return OK;
            default:
                return REQUEST_ERROR;
        }
    }

    private int login(String login, String password, Frame out) {
        Model.User user = user(login);
        if (user == null || !user.password.equals(password)) {
            return WRONG_USER_OR_PASS;
        }
        if (user.blocked) {
            return USER_IS_BLOCKED;
        }
        String session = String.format(Locale.ROOT, "%016x%016x", _random.nextLong(), _random.nextLong());
        _sessions.put(session, user);
        out.str(session).str(user.name).str(user.surname).str(user.phone);
        return OK;
    }

    private int remindSession(Connection connection, String session, Frame out) {
        Model.User user = _sessions.get(session);
        if (user == null) {
            return WRONG_SESSION_ID;
        }
        connection._session = session;
        out.i8(user.token != null ? 1 : 0).str(user.name).str(user.surname).str(user.phone).i32(cars(user, "").size());
        return OK;
    }

    private int checkImei(String imei, Frame out) {
        Model.Unit unit = unit(imei);
        int state = free(unit);
        if (state == OK) {
            out.i32(unit.clientId).i32(unit.dealerId);
        }
        return state;
    }

    private int free(Model.Unit unit) {
        if (unit == null) {
            return DEVICE_DOES_NOT_EXIST;
        }
        if (unit.owner != null) {
            return DEVICE_ALREADY_ASSIGNED;
        }
        return _model.dealers.contains(unit.dealerId) ? OK : DEALER_CLIENT_NOT_REGISTERED;
    }

    /** Registers the unit to the user with this e-mail, creating the user and mailing the login. */
    private int register(ByteBuffer in) {
        int clientId = in.getInt(), dealerId = in.getInt();
        Model.Unit unit = unit(Frame.str(in));
        int state = free(unit);
        if (state != OK) {
            return state;
        }
        if (unit.clientId != clientId || unit.dealerId != dealerId) {
            return DEVICE_DOES_NOT_EXIST;
        }
        Model.Car car = new Model.Car();
        car.id = unit.car.id;
        car.odometer = unit.car.odometer;
        car.gpsSats = unit.car.gpsSats;
        car.alarmType = unit.car.alarmType;
        car.fuelCapacity = unit.car.fuelCapacity;
        car.name = Frame.str(in);
        carDetails(car, in);
        String name = Frame.str(in), surname = Frame.str(in), phone = Frame.str(in), email = Frame.str(in);
        Model.User user = user(email);
        if (user == null) {
            user = new Model.User();
            user.login = email;
            user.password = password();
            user.name = name;
            user.surname = surname;
            user.phone = phone;
            _model.users.add(user);
            System.out.println("[standin] mail to " + email + ": your account is ready. Login: " + email
                    + "  Password: " + user.password);
        }
        unit.car = car;
        unit.owner = user.login;
        return OK;
    }

    private String password() {
        String letters = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(letters.charAt(_random.nextInt(letters.length())));
        }
        return password.toString();
    }

    /** Reads model, plate, engine, year and color, the order shared by requests 37 and 39 after the name. */
    private static void carDetails(Model.Car car, ByteBuffer in) {
        car.model = Frame.str(in);
        car.plate = Frame.str(in);
        car.engine = in.get() & 0xFF;
        car.year = in.getShort();
        car.color = Frame.str(in);
    }

    private List<Model.Car> cars(Model.User user, String query) {
        List<Model.Car> cars = new ArrayList<>();
        for (Model.Unit unit : _model.units) {
            if (user.login.equals(unit.owner) && unit.car.name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                cars.add(unit.car);
            }
        }
        return cars;
    }

    private int carList(Model.User user, String query, int limit, boolean isList, Frame out) {
        List<Model.Car> cars = cars(user, query);
        cars = cars.subList(0, Math.max(0, Math.min(limit, cars.size())));
        if (cars.isEmpty() && isList) {
            return EMPTY_VEHICLE_LIST;
        }
        out.i16(cars.size());
        cars.forEach(car -> out.i32(car.id));
        cars.forEach(car -> out.str(car.name));
        cars.forEach(car -> out.i8(car.alarmType));
        cars.forEach(car -> out.i16(car.fuelCapacity));
        return OK;
    }

    private int updateUser(Model.User user, ByteBuffer in) {
        Frame.str(in); // the username, the session's user
        String name = Frame.str(in), surname = Frame.str(in), phone = Frame.str(in);
        String oldPassword = Frame.str(in), newPassword = Frame.str(in);
        if (!newPassword.isEmpty()) {
            if (!oldPassword.equals(user.password)) {
                return WRONG_OLD_PASSWORD;
            }
            if (newPassword.length() < MIN_PASSWORD) {
                return WEAK_NEW_PASSWORD;
            }
            user.password = newPassword;
        }
        user.name = name;
        user.surname = surname;
        user.phone = phone;
        return OK;
    }

    private int command(Connection connection, Model.Unit unit, int command, boolean on, Frame out) {
        if (command >= COMMAND_BITS.length) {
            return REQUEST_ERROR;
        }
        int[] bit = COMMAND_BITS[command];
        unit.states[bit[0]] = on ? unit.states[bit[0]] | bit[1] : unit.states[bit[0]] & ~bit[1];
        unit.statesTime = unit.lastCommandTime = nextStatesTime(unit);
        unit.lastCommand = command;
        connection._changed = unit;
        out.i32(unit.car.id);
        return OK;
    }

    /** CarData packages of the unit selected by the mask (bit n = package id n). */
    private static void packages(Model.Unit unit, int mask, Frame out) {
        int carId = unit.car.id;
        Model.Point point = unit.latest();
        if ((mask & 1 << POS) != 0 && point != null) {
            int size = unit.points.size();
            int direction = size > 1 ? Track.bearing(unit.points.get(size - 2), point) : 0;
            // the client hands the first float on as longitude, the second as latitude
            out.i8(POS).i8(21).i32(carId).i32(point.time).f32(point.lng).f32(point.lat).i8(point.speed).i16(direction);
        }
        if ((mask & 1 << SENSORS) != 0 && point != null) {
            out.i8(SENSORS).i8(14).i32(carId).i32(point.time).i16(point.voltage).i16(point.temperature);
        }
        if ((mask & 1 << STATES) != 0) {
            out.i8(STATES).i8(15).i32(carId).i32(unit.statesTime);
            for (int value : unit.states) {
                out.i8(value);
            }
        }
        if ((mask & 1 << COMMAND_RESULT) != 0 && unit.lastCommand >= 0) {
            out.i8(COMMAND_RESULT).i8(12).i32(carId).i32(unit.lastCommandTime).i16(unit.lastCommand);
        }
        if ((mask & 1 << EVENT) != 0 && !unit.eventList.isEmpty()) {
            Model.Event event = unit.eventList.get(unit.eventList.size() - 1);
            out.i8(EVENT).i8(11).i32(carId).i32(event.time).i8(event.code);
        }
        if ((mask & 1 << FUEL) != 0 && point != null) {
            out.i8(FUEL).i8(12).i32(carId).i32(point.time).i16((int) Math.round(point.fuel));
        }
    }

    /** Pushes the changed packages to each connection whose mask for the unit's car selects any of them. */
    private void push(Model.Unit unit, int changed) {
        for (Connection connection : _connections) {
            byte[] frame = null;
            synchronized (this) {
                Integer mask = connection._masks.get(unit.car.id);
                Model.User user = connection._session == null ? null : _sessions.get(connection._session);
                if (mask != null && (mask & changed) != 0 && user != null && user.login.equals(unit.owner)) {
                    Frame out = new Frame();
                    packages(unit, mask & changed, out);
                    frame = Frame.answer(0, 0, OK, out);
                }
            }
            if (frame != null) {
                connection.send(frame);
            }
        }
    }

    private class Connection extends Thread {

        private final Socket _socket;
        private final Map<Integer, Integer> _masks = new ConcurrentHashMap<>();
        private volatile String _session;
        /** Unit a command changed while answering, pushed after the answer. */
        private Model.Unit _changed;

        Connection(Socket socket) {
            super("standin-connection");
            setDaemon(true);
            _socket = socket;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(_socket.getInputStream());
                byte[] header = new byte[7];
                while (true) {
                    in.readFully(header);
                    ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                    int id = buffer.get() & 0xFF, sequence = buffer.getShort() & 0xFFFF;
                    byte[] body = new byte[buffer.getInt() - 7];
                    in.readFully(body);
                    byte[] answer = answer(this, id, sequence, body);
                    Thread.sleep(LATENCY_MS);
                    send(answer);
                    if (_changed != null) {
                        Model.Unit unit = _changed;
                        _changed = null;
                        push(unit, 1 << STATES | 1 << COMMAND_RESULT);
                    }
                }
            } catch (IOException | InterruptedException e) {
                // the client closed the connection
            } finally {
                close();
            }
        }

        /** Writes one whole frame with one write. */
        synchronized void send(byte[] frame) {
            try {
                OutputStream out = _socket.getOutputStream();
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            _connections.remove(this);
            try {
                _socket.close();
            } catch (IOException ignore) {
            }
        }
    }
}
