/*
 * Stand-in for FirebaseDatabase of the Firebase Realtime Database (firebase-database). Only the
 * members the project calls. It talks to no server: the database is a tree kept in this process.
 * setValue stores a value (null removes it) and raises child events on every listened node whose
 * children changed: onChildAdded, onChildChanged, onChildRemoved, each with a snapshot taken at the
 * write. Adding a ChildEventListener raises onChildAdded for the children already there. Children
 * are ordered by key (keys that are 32-bit integers first, by value, then the rest as strings), and
 * every event is delivered on the main looper, to a listener still registered at that time.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final int ADDED = 0;
    private static final int CHANGED = 1;
    private static final int REMOVED = 2;

    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer intA = toInt(a);
            Integer intB = toInt(b);
            if (intA != null && intB != null)
                return intA.compareTo(intB);
            if (intA != null)
                return -1;
            if (intB != null)
                return 1;
            return a.compareTo(b);
        }
    };

    // After KEY_ORDER, which the new instance's tree needs.
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final TreeMap<String, Object> _root = new TreeMap<>(KEY_ORDER);
    private final Map<String, List<ChildEventListener>> _listeners = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    // The tree lives only as long as the process, with or without persistence.
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    synchronized void addListener(String path, ChildEventListener listener) {
        List<ChildEventListener> listeners = _listeners.get(path);
        if (listeners == null)
            _listeners.put(path, listeners = new ArrayList<>());
        listeners.add(listener);
        TreeMap<String, Object> children = copyChildren(path);
        String previous = null;
        for (Map.Entry<String, Object> child : children.entrySet()) {
            post(path, listener, ADDED, child.getKey(), child.getValue(), previous);
            previous = child.getKey();
        }
    }

    synchronized void removeListener(String path, ChildEventListener listener) {
        List<ChildEventListener> listeners = _listeners.get(path);
        if (listeners != null) {
            while (listeners.remove(listener)) {
            }
            if (listeners.isEmpty())
                _listeners.remove(path);
        }
    }

    synchronized void setValue(String path, Object value) {
        Map<String, TreeMap<String, Object>> before = new HashMap<>();
        for (String listened : _listeners.keySet())
            before.put(listened, copyChildren(listened));

        store(path, normalizeValue(value));

        for (Map.Entry<String, List<ChildEventListener>> entry : _listeners.entrySet()) {
            String listened = entry.getKey();
            TreeMap<String, Object> old = before.get(listened);
            TreeMap<String, Object> now = copyChildren(listened);
            for (ChildEventListener listener : entry.getValue()) {
                for (Map.Entry<String, Object> child : old.entrySet()) {
                    if (!now.containsKey(child.getKey()))
                        post(listened, listener, REMOVED, child.getKey(), child.getValue(), null);
                }
                for (Map.Entry<String, Object> child : now.entrySet()) {
                    String previous = now.lowerKey(child.getKey());
                    if (!old.containsKey(child.getKey()))
                        post(listened, listener, ADDED, child.getKey(), child.getValue(), previous);
                    else if (!old.get(child.getKey()).equals(child.getValue()))
                        post(listened, listener, CHANGED, child.getKey(), child.getValue(), previous);
                }
            }
        }
    }

    private void store(String path, Object value) {
        String[] keys = path.isEmpty() ? new String[0] : path.split("/");
        if (keys.length == 0) {
            // A write at the root replaces the whole tree; only a tree of children fits there.
            _root.clear();
            if (value instanceof TreeMap)
                _root.putAll(asNode(value));
            return;
        }
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        TreeMap<String, Object> node = _root;
        for (int i = 0; i < keys.length - 1; i++) {
            parents.add(node);
            Object next = node.get(keys[i]);
            if (!(next instanceof TreeMap)) {
                // Writing below a missing node or a plain value makes it a node with children.
                next = new TreeMap<String, Object>(KEY_ORDER);
                node.put(keys[i], next);
            }
            node = asNode(next);
        }
        if (value != null) {
            node.put(keys[keys.length - 1], value);
            return;
        }
        node.remove(keys[keys.length - 1]);
        // A node left without children no longer exists.
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            node = parents.get(i);
            node.remove(keys[i]);
        }
    }

    private Object find(String path) {
        Object node = _root;
        if (!path.isEmpty()) {
            for (String key : path.split("/")) {
                if (!(node instanceof TreeMap))
                    return null;
                node = asNode(node).get(key);
            }
        }
        return node;
    }

    // The children of a node as they are now, each value copied as a snapshot holds it.
    private TreeMap<String, Object> copyChildren(String path) {
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        Object node = find(path);
        if (node instanceof TreeMap) {
            for (Map.Entry<String, Object> child : asNode(node).entrySet())
                children.put(child.getKey(), snapshotValue(child.getValue()));
        }
        return children;
    }

    private static Object snapshotValue(Object value) {
        if (!(value instanceof TreeMap))
            return value;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> child : asNode(value).entrySet())
            map.put(child.getKey(), snapshotValue(child.getValue()));
        return map;
    }

    // Numbers are kept as the database returns them: whole ones as Long, the others as Double.
    private static Object normalizeValue(Object value) {
        if (value instanceof Float || value instanceof Double) {
            double number = ((Number) value).doubleValue();
            if (number == Math.rint(number) && number >= Long.MIN_VALUE && number <= Long.MAX_VALUE)
                return (long) number;
            return number;
        }
        if (value instanceof Number)
            return ((Number) value).longValue();
        if (value instanceof Map) {
            TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                Object childValue = normalizeValue(child.getValue());
                if (childValue != null)
                    node.put(String.valueOf(child.getKey()), childValue);
            }
            return node.isEmpty() ? null : node;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> asNode(Object node) {
        return (TreeMap<String, Object>) node;
    }

    static String normalize(String path) {
        StringBuilder normalized = new StringBuilder();
        for (String key : path.split("/")) {
            if (key.isEmpty())
                continue;
            if (normalized.length() > 0)
                normalized.append('/');
            normalized.append(key);
        }
        return normalized.toString();
    }

    private static Integer toInt(String key) {
        if (!key.matches("-?[0-9]+") || (key.length() > 1 && key.startsWith("0")) || key.startsWith("-0"))
            return null;
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void post(final String path, final ChildEventListener listener, final int event, String key,
                      Object value, final String previousChildName) {
        final DataSnapshot snapshot = new DataSnapshot(key, value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    List<ChildEventListener> listeners = _listeners.get(path);
                    if (listeners == null || !listeners.contains(listener))
                        return;
                }
                if (event == ADDED)
                    listener.onChildAdded(snapshot, previousChildName);
                else if (event == CHANGED)
                    listener.onChildChanged(snapshot, previousChildName);
                else
                    listener.onChildRemoved(snapshot);
            }
        });
    }
}
