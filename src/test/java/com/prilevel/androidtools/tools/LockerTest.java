package com.prilevel.androidtools.tools;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Locker as its callers use it: one thread locks until another unlocks.
 */
public class LockerTest {

    @Test
    public void lockReturnsWhenUnlockCameFirst() throws Exception {
        Locker locker = new Locker();
        locker.unlock();

        Thread waiter = new Thread(locker::lock);
        waiter.setDaemon(true);
        waiter.start();
        waiter.join(2000);

        assertFalse(waiter.isAlive());
    }
}
