/*
 * Wraps one OkHttp WebSocket with connection state, automatic reconnect and a periodic keep-alive,
 * and fans OkHttp callbacks out to the registered SocketListeners. connect builds a request from
 * the CalvofenHttp socket URL plus the JWT token and opens it through the client. The adapter then
 * updates mState and mExpandedState, starts pinging on open, and on failure or close either
 * reposts this Runnable on the main handler after a growing delay or reports the disconnection.
 * disconnect stops pings and retries and closes the socket. cancel marks the proxy so that every
 * later callback ends in checkCancel, which only closes a socket still marked connected.
 */
package com.calvofen.sdk.network.websocket;

import android.os.Handler;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvofen.sdk.authent.user_agent.UserAgentHelper;
import com.calvofen.sdk.events.error.HttpException;
import com.calvofen.sdk.factories.EventsFactory;
import com.calvofen.sdk.json.AckMessage;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.services.CalvofenHttp;
import com.calvofen.sdk.services.authenticate.WebSocketExpandedState;
import com.calvofen.sdk.services.authenticate.WebSocketState;
import com.calvofen.sdk.utils.handlers.Handlers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketProxy implements Runnable {
    private final CalvofenLogger logger = new CalvofenLogger(this.getClass().getSimpleName());
    private final static Handler HANDLER = Handlers.main();

    /**
     * This is the most reconnect attempts allowed since the last successful open. disconnect sets
     * mCount to this value so no retry remains.
     */
    private final static int MAXIMUM_RETRY = 60;

    /**
     * Delays are in milliseconds and are doubled before each attempt, capped at the maximum.
     * Starting from 500, the waits are 1000, 2000, 2000 and so on.
     */
    private static final long SOCKET_RETRY_AFTER = 500;
    private static final long SOCKET_RETRY_MAX = 2000;

    /**
     * Keep-alive interval is 30 seconds.
     */
    private static final long DELAY_PING = 30 * 1000;

    private WebSocket mWebSocket;
    private WebSocketState mState = WebSocketState.CLOSED;
    private WebSocketExpandedState mExpandedState = WebSocketExpandedState.CLOSED;
    private WebSocketListener mAdapter;

    private String mVersionName;
    private CalvofenHttp mProvider;

    /**
     * One-shot listener: it is told about the first open, or about retries running out, and is
     * then set to null.
     */
    private ConnectListener mConnectListener;

    private Handler mHandler;
    private List<SocketListener> mListeners;
    private int mCount;

    private long mSocketCurrentRetryDelay;

    /**
     * shouldRetry is cleared by disconnect and set again by a successful open. isCanceled is set
     * by cancel and never reset.
     */
    private boolean shouldRetry = true;

    private boolean isCanceled = false;

    public WebSocketProxy(String versionName) {
        this.mVersionName = versionName;

        this.mState = WebSocketState.CLOSED;
        this.mExpandedState = WebSocketExpandedState.CLOSED;
        // Pings run on this dedicated thread, while reconnects are posted to the static
        // main-thread HANDLER.
        this.mHandler = Handlers.forThread("HANDLER_THREAD_SOCKETS");
        // A copy-on-write list lets listeners be added or removed while a callback loop is
        // iterating it.
        this.mListeners = new CopyOnWriteArrayList<>();
        this.mSocketCurrentRetryDelay = SOCKET_RETRY_AFTER;
        this.mCount = 0;

        this.mAdapter = new WebSocketListener() {
            @Override
            public void onOpen(WebSocket websocket, Response response) {
                logger.d("onOpen: websocket:=" + websocket + " response:=" + response);

                // Late OkHttp callbacks for a canceled proxy are ignored; a socket that opens after
                // the cancel is closed at once.
                if (isCanceled) {
                    websocket.close(1000, "Closing socket from client");
                    return;
                }

                // The first ping fires DELAY_PING after this call, by which time mWebSocket has
                // been assigned below.
                startPing();

                mWebSocket = websocket;
                mState = WebSocketState.CONNECTED;
                mExpandedState = WebSocketExpandedState.CONNECTED;
                // Resetting here means the next failure waits 1000 ms again, with all
                // MAXIMUM_RETRY attempts available.
                mSocketCurrentRetryDelay = SOCKET_RETRY_AFTER;
                mCount = 0;
                shouldRetry = true;

                // A throwing connect listener is caught so that state listeners and onConnect are
                // still notified.
                try {
                    attemptConnectListenerConnected(websocket);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                this.onStateChanged(websocket, mState);

                for (SocketListener sl : mListeners) {
                    try {
                        sl.onConnect(websocket);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMessage(WebSocket websocket, String text) {
                logger.d("onMessage: websocket:=" + websocket + " message:=" + text);

                if (isCanceled) {
                    checkCancel();
                    return;
                }

                for (SocketListener sl : mListeners) {
                    try {
                        sl.onTextMessage(text);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(WebSocket websocket, Throwable cause, Response response) {
                logger.d("onFailure: websocket:=" + websocket + " cause:=" + cause + " isCanceled" + isCanceled);

                if (isCanceled) {
                    checkCancel();
                    return;
                }

                // On failure, pinging stops, listeners get an HttpException built from the
                // response, and checkRetry decides whether to reconnect.
                stopPing();

                cause.printStackTrace();

                logger.d("onClosed: cause:=" + cause);

                sendInitialFailed(response);
                checkRetry(websocket, cause.getMessage());
            }

            @Override
            public void onClosing(WebSocket websocket, int code, String reason) {
                if (isCanceled) {
                    checkCancel();
                    return;
                }

                // Closing only updates state; the retry decision waits for onClosed.
                stopPing();
                mState = WebSocketState.CLOSING;
                mExpandedState = WebSocketExpandedState.CLOSING;
            }

            @Override
            public void onClosed(WebSocket websocket, int code, String reason) {
                logger.d("onClosed: websocket:=" + websocket + " code:=" + code + " reason" + reason);

                if (isCanceled) {
                    checkCancel();
                    return;
                }

                stopPing();

                logger.d("onClosed: code:=" + code + " reason:=" + reason);

                checkRetry(websocket, reason);
            }

            private void sendInitialFailed(Response response) {
                HttpException exception = HttpException.throwResponse(response);

                for (SocketListener sl : mListeners) {
                    try {
                        sl.onError(exception);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // There are three outcomes. After disconnect, shouldRetry is false and the proxy
            // reports CLOSED. Otherwise, below MAXIMUM_RETRY, the delay doubles: from 500 to 1000,
            // then to 2000 where it stays. This Runnable is then posted so that run calls connect
            // again. Once 60 attempts have failed, the connect listener gets an error and
            // listeners get onDisconnected.
            private void checkRetry(WebSocket websocket, String reason) {
                logger.d("onClosed: reason := " + reason + " shouldRetry:=" + shouldRetry);
                if (!shouldRetry) {
                    mExpandedState = WebSocketExpandedState.CLOSED;
                    mState = WebSocketState.CLOSED;
                    this.onStateChanged(websocket, mState);
                    onDisconnected();
                } else if (mCount < MAXIMUM_RETRY) {
                    mExpandedState = WebSocketExpandedState.CONNECTING;
                    mState = WebSocketState.CONNECTING;

                    mCount++;

                    mSocketCurrentRetryDelay = Math.min(2L * mSocketCurrentRetryDelay, SOCKET_RETRY_MAX);

                    HANDLER.postDelayed(WebSocketProxy.this, mSocketCurrentRetryDelay);
                    onReconnecting();
                } else {
                    mExpandedState = WebSocketExpandedState.CLOSED;
                    mState = WebSocketState.CLOSED;
                    attemptConnectListenerDisconnected();
                    onDisconnected();
                }
            }

            void onStateChanged(WebSocket websocket, WebSocketState state) {
                if (isCanceled) {
                    checkCancel();
                    return;
                }

                for (SocketListener sl : mListeners) {
                    try {
                        sl.onStateChanged(state);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * The connect listener receives an HttpException with no response, and is dropped so it fires
     * at most once.
     */
    private void attemptConnectListenerDisconnected() {
        if (isCanceled) {
            checkCancel();
            return;
        }

        if (null != mConnectListener) {
            mConnectListener.onConnectError(new HttpException((Response) null));
            mConnectListener = null;
        }
    }

    private void attemptConnectListenerConnected(WebSocket websocket) {
        if (isCanceled) {
            checkCancel();
            return;
        }

        if (null != mConnectListener) {
            mConnectListener.onConnect(websocket);

            mConnectListener = null;
        }
    }


    /**
     * The token is added as a query parameter: a URL without '?' gets "?Token=" plus the JWT, and
     * one that has a query gets "&Token=". It returns null when the proxy is canceled or there is
     * no JWT.
     */
    private Request setWebSocketRequest() {
        if (isCanceled) {
            checkCancel();
            return null;
        }

        String socketUrl = mProvider.getSocketUrl();
        String jwt = mProvider.getJwtToken();
        if (null != jwt) {
            if (socketUrl.contains("?")) {
                socketUrl += "&Token=" + jwt;
            } else {
                socketUrl += "?Token=" + jwt;
            }

            Request.Builder builder = UserAgentHelper.setUserAgent(new Request.Builder(), mVersionName);
            builder.url(socketUrl);
            return builder.build();
        }
        return null;
    }

    /**
     * This needs a client from getClientFallback. Provider and listener are stored so run can
     * retry with them. When no request is built, state and listeners stay untouched.
     */
    public void connect(CalvofenHttp http, ConnectListener listener) {
        if (isCanceled || null == http.getClientFallback()) {
            checkCancel();
            return;
        }

        mConnectListener = listener;
        mProvider = http;

        Request request = setWebSocketRequest();
        if (null != request) {
            mState = WebSocketState.CONNECTING;
            mExpandedState = WebSocketExpandedState.CONNECTING;

            // Exceptions from onConnecting are swallowed so that the socket is still opened.
            for (SocketListener sl : mListeners) {
                try {
                    sl.onConnecting();
                } catch (Exception e) {

                }
            }


            // The socket is stored immediately, before onOpen, so that disconnect can close a
            // connection that is still pending.
            mWebSocket = http.getClientFallback().newWebSocket(request, mAdapter);
        }
    }

    private void onReconnecting() {
        if (isCanceled) {
            checkCancel();
            return;
        }

        // Unlike the adapter loops, this loop does not catch listener exceptions.
        for (SocketListener sl : mListeners) {
            sl.onReconnecting();
        }
    }

    private void onDisconnected() {
        if (isCanceled) {
            checkCancel();
            return;
        }

        for (SocketListener sl : mListeners) {
            sl.onDisconnected();
        }
    }

    /**
     * Add a Listener to the Socket.
     *
     * @param listener listener
     */
    public void addListener(SocketListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Remove a Listener to the Socket.
     *
     * @param listener listener
     */
    public void removeListener(SocketListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Posted by checkRetry; it reconnects with the provider and connect listener saved by the last
     * connect.
     */
    @Override
    public void run() {
        if (isCanceled) {
            checkCancel();
            return;
        }

        connect(mProvider, mConnectListener);
    }

    public boolean isOpen() {
        return WebSocketState.CONNECTED.equals(mState);
    }

    /**
     * Removing HANDLER callbacks drops any pending reconnect. mCount and shouldRetry make any
     * later onFailure or onClosed take the CLOSED path instead of retrying.
     */
    public void disconnect() {
        stopPing();
        HANDLER.removeCallbacks(this);

        mState = WebSocketState.CLOSED;
        mCount = MAXIMUM_RETRY;
        shouldRetry = false;

        if (null != mWebSocket) {
            mWebSocket.close(1000, "Closing socket from client");
        }

        for (SocketListener sl : mListeners) {
            sl.onClose();
        }
    }

    /**
     * This also drops the OkHttp adapter that connect would pass to newWebSocket.
     */
    public void removeListeners() {
        mListeners.clear();
        mAdapter = null;
    }

    public WebSocketState getState() {
        return mState;
    }

    public WebSocket getWebSocket() {
        return mWebSocket;
    }


    /**
     * After cancel, a late callback closes the socket only if it is still marked CONNECTED.
     */
    private void checkCancel() {
        logger.d("checkCancel: isCanceled:=" + isCanceled+ " isOpen:=" + isOpen());

        if (isCanceled && isOpen()) {
            disconnect();
        }
    }

    /**
     * Listeners are cleared before the flag is set. From then on, every adapter callback and run
     * stop at checkCancel.
     */
    public void cancel() {
        removeListeners();
        isCanceled = true;
    }

    /**
     * Keep-alive message_id counter; the first ping carries 0 and each ping increments it.
     */
    private int seq = 0;

    private boolean pinging = false;

    /**
     * The pinging flag makes repeated startPing calls schedule only one runnable.
     */
    private void startPing() {
        if (!pinging) {
            logger.d("startPing");
            pinging = true;
            mHandler.postDelayed(pingRunnable, DELAY_PING);
        }
    }

    private void stopPing() {
        if (pinging) {
            logger.d("stopPing");
            pinging = false;
            mHandler.removeCallbacks(pingRunnable);
        }
    }

    private Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            // stopPing is called from OkHttp callbacks, so the flag is checked again after
            // sending, before the ping is rescheduled.
            if (pinging) {
                String keepAlive = EventsFactory.getJson(new KeepAlive(seq++));
                if (null == keepAlive) {
                    keepAlive = "{}";
                }
                logger.d("run: sending ping : " + keepAlive);
                mWebSocket.send(keepAlive);

                if (pinging)
                    mHandler.postDelayed(this, DELAY_PING);
            }
        }
    };

    public WebSocketExpandedState expandedSocketState() {
        return mExpandedState;
    }

    public WebSocketState socketState() {
        return mState;
    }

    /**
     * Serializes with a new Jackson ObjectMapper and returns OkHttp's send result. A serialization
     * error is logged and returns false, which makes CalvofenWebSocket queue the ack.
     */
    public boolean sendAck(AckMessage preAck) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            String jsonInString = objectMapper.writeValueAsString(preAck);
            return mWebSocket.send(jsonInString);
        } catch (JsonProcessingException e1) {
            logger.e("Json serialization failed", e1);
        }

        return false;
    }
}
