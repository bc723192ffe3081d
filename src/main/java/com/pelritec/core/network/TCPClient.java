/*
 * Runs a socket client on top of a generic client base class. A listener connects to a fixed host
 * and port, reads a one-byte response code, builds the matching Response through ResponseFactory,
 * lets it parse the rest from the stream and hands the answer to the registered interfaces.
 * Requests go out through RequestSender, which tags each with a per-connection id and keeps it so
 * responses can be matched back. Failed connections are retried up to a set count, and the final
 * result is posted to the main thread before the client resets.
 */
package com.pelritec.core.network;

import android.content.Context;
import android.os.Handler;

import com.pelritec.core.R;
import com.pelritec.core.constants.Constants;
import com.pelritec.core.network.protocol.ErrorCodes;
import com.pelritec.core.network.protocol.answers.Response;
import com.pelritec.core.network.protocol.answers.ResponseFactory;
import com.pelritec.core.network.protocol.requests.AbstractRequest;
import com.pelritec.core.network.protocol.requests.PingRequest;
import com.prilevel.androidtools.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

public class TCPClient
        extends com.prilevel.androidtools.network.TCPClient<Integer, AbstractRequest, TCPClient.TCPListener.RequestSender> {

    public static class SocketClientInterfaces extends com.prilevel.androidtools.network.SocketClientInterfaces<Integer> {

    }

    /**
     * Read timeout in milliseconds for setSoTimeout; a socket that stays quiet this long ends the
     * read loop.
     */
    private int _readTimeout;
    /**
     * Attempts allowed without a successful connection; the count is restored each time a
     * connection succeeds.
     */
    private int _retryCount;

    public TCPClient(Context ctx, SocketClientInterfaces socketClientInterfaces,
                     boolean isExcess, boolean isContinuous, int readTimeout, int retryCount) {
        super(ctx, socketClientInterfaces, isExcess, isContinuous);

        _readTimeout = readTimeout;
        _retryCount = retryCount;
    }

    /**
     * Uses isExcess false and isContinuous true, with the timeout and retry count taken from
     * integer resources.
     */
    public TCPClient(Context ctx, SocketClientInterfaces socketClientInterfaces) {
        this(ctx, socketClientInterfaces, false, true,
                ctx.getResources().getInteger(R.integer.client_socket_read_timeout),
                ctx.getResources().getInteger(R.integer.client_retry_connect));
    }

    @Override
    protected com.prilevel.androidtools.network.TCPClient<Integer, AbstractRequest, TCPClient.TCPListener.RequestSender>.TCPListener<InputStream, OutputStream> getTcpListener() {
        return new TCPListener();
    }

    /**
     * The cast holds because both constructors only accept this subclass of
     * SocketClientInterfaces.
     */
    @Override
    public SocketClientInterfaces getInterfaces() {
        return (SocketClientInterfaces)super.getInterfaces();
    }

    public class TCPListener
            extends com.prilevel.androidtools.network.TCPClient<Integer, AbstractRequest, TCPClient.TCPListener.RequestSender>.TCPListener<InputStream, OutputStream> {

        /**
         * Reset at the start of each connection attempt, so the ids handed to requests restart
         * with every new socket.
         */
        private final Constants.IdGenerator ID_GENERATOR = new Constants.IdGenerator();

        @Override
        protected RequestSender getRequestSender(AbstractRequest request) {
            return new RequestSender(request);
        }

        public TCPListener() {

        }

        @Override
        public void run() {
            int result = connectToServer("server.example", 8433);
            onPostExecute(result);
        }

        /**
         * result is reset to -1 before each read and set to a response's state only after that
         * response parses. A timeout, an end of stream or an unknown code therefore yields -1, and
         * a critical state that stops the session is returned as is; with no retries, no attempt
         * runs and -1 is returned.
         */
        private int connectToServer(String ip, int port) {
            int retry = _retryCount;
            int result = -1;
            Response response;

            // The loop also stops once _wait is cleared, which the read loop does on end of
            // stream, on unknown codes and on critical states.
            while(!_isTerminated && !_isConnected &&_wait && retry > 0) {
                try {
                    ID_GENERATOR.reset();
                    _socket = new Socket();
                    // Applies to every later read, which throws SocketTimeoutException after this
                    // many milliseconds without data.
                    _socket.setSoTimeout(_readTimeout);
                    _socket.connect(new InetSocketAddress(ip, port), getContext().getResources().getInteger(R.integer.client_socket_connect_timeout));
                    if(_socket.isConnected()) {
                        // Wrapping the stream in CountingDataInputStream gives response parsers a
                        // DataInputStream and logs the bytes read through its read() and skip().
                        _in = new CountingDataInputStream(_socket.getInputStream());
                        _out = _socket.getOutputStream();

                        // A successful connect restores the full retry budget for any later
                        // reconnect.
                        retry = _retryCount;
                        _isConnected = true;
                        boolean waiting = _wait;

                        if(getInterfaces().getSocketClientActions() != null) {
                            getInterfaces().getSocketClientActions().onConnected();
                        }

                        int responseCodeId;
                        // Reads responses while waiting is still requested after each read
                        while(!_isTerminated && waiting) {
                            result = -1;
                            responseCodeId = -1;
                            response = null;
                            try {
                                // The first byte of each message selects its response type; -1
                                // means the peer closed the stream.
                                responseCodeId = _in.read();
                                waiting = _wait;
                                if(responseCodeId >= 0) {
                                    response = ResponseFactory.getInstance().getResponseByID(getContext(), responseCodeId);
                                }
                                if(response == null) {
                                    _wait = false;
                                    break;
                                }
                                // Any recognised response cancels the timeout that ping()
                                // scheduled.
                                stopSchedulePingTimeout();
                                // The response reads its own body from the same stream and gets
                                // the map of sent requests keyed by id.
                                com.prilevel.androidtools.network.SocketClientInterfaces.Answer answer = response.parseResponse(_requestSender.getRequestsSent(), (DataInputStream)_in);
                                result = response.getState();
                                getInterfaces().notifyOnAnswered(responseCodeId, answer);
                                if(ErrorCodes.CRITICAL.contains(result)) {
                                    _wait = false;
                                    break;
                                }
                            } catch (SocketTimeoutException e) {
                                result = -1;
                                break;
                            }
                        }
                    }
                } catch (SocketTimeoutException e) {
                    result = -1;
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    if(!isBadException(e)) {
                        Logger.e(e);
                    }
                } finally {
                    // Every attempt, whether it succeeded or not, closes the socket before retry
                    // is decremented.
                    Logger.e("SocketClient", "Socket closed");
                    closeSocket();
                }

                --retry;
            }

            return result;
        }

        /**
         * Exceptions of these types are dropped without logging; SocketException, itself an
         * IOException, is caught before this point.
         */
        private boolean isBadException(Exception e) {
            if (e instanceof TimeoutException ||
                    e instanceof IOException ||
                    e instanceof InterruptedException) return true;
            else return false;
        }

        /**
         * The timeout is scheduled before sending, so a reply that arrives at once still finds a
         * timeout to cancel.
         */
        @Override
        protected void ping() {
            schedulePingTimeout();
            TCPClient.this.send(new PingRequest());
        }

        /**
         * Listener callbacks run on the main looper: first ON_SOCKET_STOP with the result, then
         * onPositiveResult for 0 or onNegativeResult otherwise. reset() runs on the current thread
         * and does not wait for that posted work.
         */
        private void onPostExecute(final int result) {
            new Handler(getContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    getInterfaces().notifyOnAnswered(Constants.ON_SOCKET_STOP, result);
                    if(result == 0) {
                        if(getInterfaces().getSocketClientActions() != null) {
                            getInterfaces().getSocketClientActions().onPositiveResult();
                        }
                    } else {
                        if(getInterfaces().getSocketClientActions() != null) {
                            getInterfaces().getSocketClientActions().onNegativeResult(result);
                        }
                    }
                }
            });

            TCPClient.this.reset();
        }

        public class RequestSender
                extends com.prilevel.androidtools.network.TCPClient<Integer, AbstractRequest, TCPListener.RequestSender>.TCPListener<InputStream, OutputStream>.RequestSender {

            /**
             * Requests already written, keyed by the id sent with them; the read loop reads this
             * map through getRequestsSent.
             */
            private Map<Integer, AbstractRequest> _requestsSent;

            RequestSender(AbstractRequest request) {
                super(request);

                _requestsSent = new ConcurrentHashMap<>();
            }

            /**
             * On success the head of _requests is dropped and the request is stored under its id.
             * If writing throws, the error is printed and the request is neither removed nor
             * recorded.
             */
            @Override
            protected void sendRequests(AbstractRequest request) {
                try {
                    int id = ID_GENERATOR.getId();
                    _out.write(request.makeRequest(id));
                    _out.flush();
                    _requests.remove(0);

                    _requestsSent.put(id, request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Map<Integer, AbstractRequest> getRequestsSent() {
                return _requestsSent;
            }

        }

    }

}
