/*
 * Counts the bytes that pass through its own single-byte read() and skip(), and logs a running
 * kilobyte total each time another 1024 have built up.
 */
package com.pelritec.core.network;

import com.prilevel.androidtools.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CountingDataInputStream extends DataInputStream {

    public CountingDataInputStream(InputStream in) {
        super(in);
    }

    private long _read = 0L;
    /**
     * Bytes counted since the last log. _read holds only the batches already added in, so the
     * logged figure trails the true count by up to 1023 bytes.
     */
    private long _lastRead = 0L;

    @Override
    public int read() throws IOException {
        ++_lastRead;
        if(_lastRead == 1024) {
            _read += _lastRead;
            _lastRead = 0;

            Logger.d("CarInPhone", "Stream::KB read "+ (_read / 1024.0));
        }
        return super.read();
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        _lastRead += skipped;
        if(_lastRead >= 1024) {
            _read += _lastRead;
            _lastRead = 0;

            Logger.d("CarInPhone", "Stream::KB read "+ (_read / 1024.0));
        }
        return skipped;
    }
}
