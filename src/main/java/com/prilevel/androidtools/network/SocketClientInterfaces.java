/*
 * Keeps, for each protocol key, the listeners waiting for socket answers, grouped into front,
 * default and last tiers, plus one SocketClientActions holder. A notify call walks the tiers in
 * that order. Each listener's background method runs at once on the caller's thread, and its
 * showResults is posted to the main looper. Tiers are created on first use of a protocol, and
 * adding a listener already in a tier does nothing.
 */
package com.prilevel.androidtools.network;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocketClientInterfaces<Protocol> {

    /**
     * Tier names in notification order; the empty string is the default tier used by
     * addOnAnswered. Interfaces creates lists for exactly these keys, so any other key is ignored.
     */
    private static final String[] KEYS = {"front", "", "last"};

    public interface OnSocketClientAnswered<T> {
        void showResults(Answer<T> answer);

        void showResultsInBackground(Answer<T> answer);
    }

    public interface SocketClientActions {
        void onPositiveResult();

        void onNegativeResult(int errorCode);

        void onConnected();
    }

    private SocketClientActions _socketClientActions;
    /**
     * Maps protocol keys to their tier sets. ConcurrentHashMap rejects a null protocol key.
     */
    private final ConcurrentHashMap<Protocol, SocketClientInterfaces<Protocol>.Interfaces> _onAnswered = new ConcurrentHashMap<>();

    public SocketClientActions getSocketClientActions() {
        return _socketClientActions;
    }

    public void setSocketClientActions(SocketClientActions _socketClientActions) {
        this._socketClientActions = _socketClientActions;
    }

    public void addOnAnswered(Protocol protocol, OnSocketClientAnswered<?> onAnswered) {
        getOnAnswered(protocol).put("", onAnswered);
    }

    public void addOnAnsweredFront(Protocol protocol, OnSocketClientAnswered<?> onAnswered) {
        getOnAnswered(protocol).put("front", onAnswered);
    }

    public void addOnAnsweredLast(Protocol protocol, OnSocketClientAnswered<?> onAnswered) {
        getOnAnswered(protocol).put("last", onAnswered);
    }

    /**
     * Removes the listener from every tier of that protocol.
     */
    public void removeOnAnswered(Protocol protocol, OnSocketClientAnswered<?> onAnswered) {
        getOnAnswered(protocol).remove(onAnswered);
    }

    public void notifyOnAnswered(Protocol protocol, Answer answer) {
        getOnAnswered(protocol).notifyOnAnswered(answer);
    }

    public void notifyOnAnswered(Protocol protocol, int errorCode, Object response) {
        notifyOnAnswered(protocol, new Answer(errorCode, response));
    }

    public void notifyOnAnswered(Protocol protocol, Object response) {
        notifyOnAnswered(protocol, 0, response);
    }

    /**
     * Passing null selects the more specific Answer overload, so listeners receive a null Answer,
     * not one with code 0.
     */
    public void notifyOnAnswered(Protocol protocol) {
        notifyOnAnswered(protocol, null);
    }

    public void clearOnAnswered(Protocol protocol) {
        getOnAnswered(protocol).clear();
    }

    /**
     * If two threads miss at the same time, putIfAbsent keeps only the first Interfaces, and both
     * read back that same instance.
     */
    public Interfaces getOnAnswered(Protocol protocol) {
        Interfaces interfaces = _onAnswered.get(protocol);
        if (interfaces == null) {
            _onAnswered.putIfAbsent(protocol, new Interfaces());
            interfaces = _onAnswered.get(protocol);
        }
        return interfaces;
    }

    public static class Answer<T> {
        /**
         * Stays -1 when the one-argument constructor is used, whereas notifyOnAnswered with a
         * response passes 0.
         */
        private int _errorCode = -1;
        private final T _body;

        public Answer(int errorCode, T body) {
            this._errorCode = errorCode;
            this._body = body;
        }

        public Answer(T body) {
            this._body = body;
        }

        public int getErrorCode() {
            return _errorCode;
        }

        public T getResult() {
            return _body;
        }
    }

    /**
     * Being copy-on-write, a listener may add or remove listeners while being notified, and the
     * loop keeps iterating its snapshot.
     */
    public class InterfacesList extends CopyOnWriteArrayList<SocketClientInterfaces.OnSocketClientAnswered<?>> {

        void notifyOnAnswered(Answer answer) {
            for (final OnSocketClientAnswered item : this) {
                // The background call runs synchronously on the notifying thread, before
                // showResults for the same listener is posted to the main looper.
                item.showResultsInBackground(answer);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        item.showResults(answer);
                    }
                });
            }
        }
    }


    public class Interfaces {
        /**
         * Filled only in the constructor and only read afterwards, in KEYS order thanks to
         * LinkedHashMap.
         */
        private Map<String, InterfacesList> _interfaces = new LinkedHashMap<>();

        Interfaces() {
            for (String key : KEYS)
                put(key, new InterfacesList());
        }

        private InterfacesList get(String key) {
            return _interfaces.get(key);
        }

        private InterfacesList put(String key, InterfacesList value) {
            return _interfaces.put(key, value);
        }

        public void clear() {
            for (InterfacesList list : values())
                list.clear();
        }

        /**
         * Counts listeners over all tiers, so a listener present in two tiers counts twice.
         */
        public int size() {
            int sum = 0;
            for (InterfacesList list : values())
                sum += list.size();
            return sum;
        }

        private Collection<InterfacesList> values() {
            return _interfaces.values();
        }


        void put(String key, OnSocketClientAnswered<?> onAnswered) {
            InterfacesList list = get(key);
            // An unknown key finds no list and is ignored. A listener already in that tier is not
            // added again, though it may also sit in another tier.
            if ((list != null) && !list.contains(onAnswered))
                list.add(onAnswered);
        }

        void remove(OnSocketClientAnswered<?> onAnswered) {
            for (InterfacesList list : values())
                list.remove(onAnswered);
        }

        void notifyOnAnswered(Answer answer) {
            for (InterfacesList list : values())
                list.notifyOnAnswered(answer);
        }

    }
}
