/*
 * Runs a TCP connection on a listener thread that subclasses supply. A separate sender thread
 * drains a queue of outgoing requests, and a shared Timer pings while the connection is
 * initialized. The outer client guards its single listener with _lock: startListener creates it
 * once, send hands requests to it, setInitialized marks it ready and starts pinging, and reset
 * clears it so a new one can be started. Requests are refused until the listener is marked
 * initialized, unless the caller passes allowBeforeInit. Closing clears the flags, cancels both
 * timer tasks, then closes the sender and socket on a short-lived thread.
 */
package com.prilevel.androidtools.network;

import android.content.Context;

import com.prilevel.androidtools.Logger;
import com.prilevel.androidtools.R;
import com.prilevel.androidtools.tools.Functions;

import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Protocol types the callback interfaces, Request is the queued message type, and Sender is the
 * concrete sender thread a listener creates.
 */
public abstract class TCPClient<Protocol, Request, Sender extends TCPClient.TCPListener.RequestSender> {
    /**
     * _lock guards _tcpListener in every public method, while _lockPing guards only the listener's
     * two TimerTask fields.
     */
    private final Object _lock = new Object[0];
    private final Object _lockPing = new Object();
    private Context _context;
    private SocketClientInterfaces<Protocol> _interfaces;
    private TCPClient<Protocol, Request, Sender>.TCPListener<?, ?> _tcpListener;
    /**
     * One Timer per client, shared by the ping and ping-timeout tasks of whichever listener is
     * current.
     */
    private Timer _timer;
    private boolean _showError;
    private boolean _isEnablePing;
    private int _pingDelay;
    private int _pingTimeout;

    protected Context getContext() {
        return _context;
    }

    public SocketClientInterfaces<Protocol> getInterfaces() {
        return _interfaces;
    }

    public void setInterfaces(SocketClientInterfaces<Protocol> interfaces) {
        _interfaces = interfaces;
    }

    public boolean isShowError() {
        return _showError;
    }

    public void setShowError(boolean showError) {
        this._showError = showError;
    }

    public TCPClient(Context context, SocketClientInterfaces<Protocol> interfaces, boolean showError, boolean enablePing) {
        _context = context;
        _interfaces = interfaces;
        _timer = new Timer();
        _showError = showError;
        _isEnablePing = enablePing;
        _pingDelay = _context.getResources().getInteger(R.integer.ping_delay); // Read ping delay from resources.
        _pingTimeout = _context.getResources().getInteger(R.integer.ping_timeout); // Read ping timeout from resources.
    }

    /**
     * Called only from startListener under _lock, which calls start() on the result, so this must
     * return a new, unstarted thread.
     */
    protected abstract TCPListener<?, ?> getTcpListener();

    /**
     * Returns false while any listener is held, even a terminated one, so after stopListener a
     * caller must reset() before starting again.
     */
    public boolean startListener() {
        synchronized (_lock) {
            if (_tcpListener == null) {
                _tcpListener = getTcpListener();
                _tcpListener.start();
                return true;
            }

            return false;
        }
    }

    /**
     * Terminates but keeps the reference, so isTerminated reports true afterwards and
     * startListener stays blocked until reset.
     */
    public void stopListener() {
        synchronized (_lock) {
            if (_tcpListener != null && !_tcpListener.isTerminated()) {
                _tcpListener.terminate();
            }
        }
    }

    public boolean isConnected() {
        synchronized (_lock) {
            return _tcpListener != null && _tcpListener.isConnected();
        }
    }

    public boolean isInitialized() {
        synchronized (_lock) {
            return _tcpListener != null && _tcpListener.isInitialized();
        }
    }

    /**
     * False when no listener exists, so it cannot tell a never-started client from a reset one.
     */
    public boolean isTerminated() {
        synchronized (_lock) {
            return _tcpListener != null && _tcpListener.isTerminated();
        }
    }

    public boolean send(Request request) {
        return send(request, true);
    }

    public boolean send(Request request, boolean wait) {
        return send(request, wait, false);
    }

    public boolean send(Request request, boolean wait, boolean allowBeforeInit) {
        synchronized (_lock) {
            return _tcpListener != null && _tcpListener.sendData(request, wait, allowBeforeInit);
        }
    }

    /**
     * The ping cycle starts here and runs until closeSocket clears the initialized flag.
     */
    public void setInitialized() {
        synchronized (_lock) {
            if (_tcpListener != null) {
                _tcpListener.setInitialized(true);
                if (_isEnablePing) {
                    _tcpListener.schedulePing();
                }
            }
        }
    }

    protected void reset() {
        synchronized (_lock) {
            _tcpListener = null;
        }
    }

    /**
     * _socket and _out are only read in this class, so a subclass must set them: sendData needs a
     * connected _socket and the sender loop needs a non-null _out.
     */
    public abstract class TCPListener<Input, Output> extends Thread {
        protected Input _in;
        protected Output _out;
        protected Socket _socket;
        protected Sender _requestSender;
        protected boolean _isInitialized = false;
        /**
         * Holds the last wait value passed to sendData; this class only stores it.
         */
        protected boolean _wait = true;
        protected boolean _isConnected = false;
        protected boolean _isTerminated = false;
        private TimerTask _taskStartPing;
        private TimerTask _taskPingTimeout;

        public boolean isTerminated() {
            return _isTerminated;
        }

        private boolean isInitialized() {
            return _isInitialized;
        }

        private void setInitialized(boolean value) {
            _isInitialized = value;
        }

        /**
         * Reuses the sender thread while it is open; otherwise it builds a new one with this
         * request as its first queued item and starts it. Returns true once the request is queued,
         * not once it is written.
         */
        public boolean sendData(Request request, boolean wait, boolean allowBeforeInit) {
            if (_socket != null && _socket.isConnected()) {
                if (!_isInitialized && !allowBeforeInit) {
                    return false;
                }
                _wait = wait;
                if (_requestSender != null && !_requestSender.isClosed()) {
                    _requestSender.send(request);
                } else {
                    _requestSender = getRequestSender(request);
                    _requestSender.start();
                }

                return true;
            }

            return false;
        }

        /**
         * Each run pings when connected and not terminated, then reschedules itself, so pings
         * repeat every _pingDelay ms. The chain ends when closeSocket clears _isInitialized and
         * the next call returns here.
         */
        private void schedulePing() {
            if (!_isInitialized) {
                return;
            }
            // Cancels any pending task so repeated setInitialized calls do not start parallel
            // chains.
            stopSchedulePing();

            synchronized (_lockPing) {
                _taskStartPing = new TimerTask() {
                    @Override
                    public void run() {
                        if (!_isTerminated && _isConnected) {
                            TCPListener.this.ping();
                        }
                        schedulePing();
                    }
                };

                _timer.schedule(_taskStartPing, _pingDelay);
            }
        }

        private void stopSchedulePing() {
            synchronized (_lockPing) {
                if (_taskStartPing != null) {
                    _taskStartPing.cancel();
                    _taskStartPing = null;
                }
            }
        }

        /**
         * Once armed, unless stopSchedulePingTimeout runs within _pingTimeout ms, the timer thread
         * logs and closes the socket; arming again restarts the countdown.
         */
        protected void schedulePingTimeout() {
            stopSchedulePingTimeout();

            synchronized (_lockPing) {
                _taskPingTimeout = new TimerTask() {
                    @Override
                    public void run() {
                        Logger.i("SocketClient", "Socket ping timeout");
                        closeSocket();
                    }
                };

                _timer.schedule(_taskPingTimeout, _pingTimeout);
            }
        }

        protected void stopSchedulePingTimeout() {
            synchronized (_lockPing) {
                if (_taskPingTimeout != null) {
                    _taskPingTimeout.cancel();
                    _taskPingTimeout = null;
                }
            }
        }

        /**
         * Flags and timer tasks change at once on the caller's thread. The blocking closes run on
         * a new thread with the socket and sender read now, so a later replacement of those fields
         * is not closed.
         */
        protected void closeSocket() {
            _isInitialized = false;
            _isConnected = false;
            stopSchedulePingTimeout();
            stopSchedulePing();

            Socket socket = _socket;
            Sender requestSender = _requestSender;
            closeSocket(socket, requestSender);
        }

        /**
         * IOExceptions from closing are dropped and other exceptions are logged.
         */
        private void closeSocket(final Socket socket, final Sender requestSender) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        if (requestSender != null) {
                            requestSender.close();
                        }

                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException ignore) {
                    } catch (Exception ex) {
                        Logger.e(ex);
                    }
                }
            }).start();
        }

        /**
         * _isTerminated is set first so a ping task already running skips ping().
         */
        private void terminate() {
            _isTerminated = true;
            closeSocket();
        }

        public boolean isConnected() {
            return _isConnected;
        }

        protected abstract Sender getRequestSender(Request request);

        protected abstract void ping();


        /**
         * Sends _requests in order on its own thread, waiting on _lock when the queue is empty;
         * send() and close() wake it.
         */
        public abstract class RequestSender extends Thread {
            private final Object _lock = new Object();
            /**
             * CopyOnWriteArrayList lets send() append from other threads while the loop reads the
             * head.
             */
            protected List<Request> _requests = new CopyOnWriteArrayList<>();
            private boolean _isClosed = false;

            protected RequestSender(Request request) {
                _requests.add(request);
            }

            public boolean isClosed() {
                return _isClosed;
            }

            @Override
            public void run() {
                sendRequests();
            }

            protected abstract void sendRequests(Request request);

            /**
             * The loop passes the head of the queue to the subclass but never removes it, so
             * sendRequests(Request) must take it out of _requests or the same request is sent
             * again. The loop also ends once the listener's _out is null.
             */
            private void sendRequests() {
                while (!_isClosed && _out != null) {
                    if (_requests.size() > 0) {
                        sendRequests(_requests.get(0));

                        // 10 ms pause between sends.
                        Functions.getInstance().sleep(10L);
                    }

                    // Rechecked under the lock before waiting, so a send() or close() between the
                    // check and the wait still wakes the thread.
                    synchronized (_lock) {
                        if (_requests.size() == 0 && !_isClosed && _out != null) {
                            lock();
                        }
                    }
                }
            }

            /**
             * _isClosed is set before notifying so the woken loop sees it and exits.
             */
            public void close() {
                _isClosed = true;
                unlock();
            }

            public void send(Request request) {
                _requests.add(request);
                unlock();
            }

            /**
             * An interrupt only ends the wait, after which the loop rechecks its conditions.
             */
            private void lock() {
                synchronized (_lock) {
                    try {
                        _lock.wait();
                    } catch (InterruptedException ex) {
                    }
                }
            }

            private void unlock() {
                synchronized (_lock) {
                    _lock.notifyAll();
                }
            }
        }
    }
}
