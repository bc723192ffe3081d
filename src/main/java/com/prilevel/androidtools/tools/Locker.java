package com.prilevel.androidtools.tools;

public class Locker {

    private final Object _lock;
    private boolean _unlocked;

    public Locker() {
        _lock = new Object();
    }

    /**
     * Blocks until another thread calls unlock(), or returns at once when unlock() came first. An
     * interrupt also ends the wait silently.
     */
    public void lock() {
        synchronized (_lock) {
            try {
                while (!_unlocked)
                    _lock.wait();
            } catch (InterruptedException ignored) {

            }
            _unlocked = false;
        }
    }

    public void unlock() {
        synchronized (_lock) {
            // Wakes one waiter. If no thread is waiting, the signal is kept for the next lock().
            _unlocked = true;
            _lock.notify();
        }
    }
}
