package com.prilevel.androidtools.tools;

public class Locker {

    private final Object _lock;

    public Locker() {
        _lock = new Object();
    }

    /**
     * Blocks until another thread calls unlock(). An interrupt also ends the wait silently.
     */
    public void lock() {
        synchronized (_lock) {
            try {
                _lock.wait();
            } catch (InterruptedException ignored) {

            }
        }
    }

    public void unlock() {
        synchronized (_lock) {
            // Wakes one waiter. If no thread is waiting, the signal is not kept.
            _lock.notify();
        }
    }
}
