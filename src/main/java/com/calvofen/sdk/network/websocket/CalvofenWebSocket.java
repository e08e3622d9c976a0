/*
 * Keeps at most one WebSocketProxy and turns its listener callbacks into CalvofenDispatcher
 * dispatches and EventBus WebSocketExpandedStateChangeEvent posts. connect throws away any earlier
 * proxy and builds a new one, and close tears the current one down, so the state queries report
 * CLOSED while no proxy exists. An ack that cannot be sent waits in mQueuedAcks. The queue is
 * replayed when onEvent receives a CONNECTED SocketStateChangeEvent, which needs this instance to
 * be registered on an EventBus.
 */
package com.calvofen.sdk.network.websocket;

import com.calvofen.sdk.events.error.HttpException;
import com.calvofen.sdk.events.sdk.SocketStateChangeEvent;
import com.calvofen.sdk.events.sdk.WebSocketExpandedStateChangeEvent;
import com.calvofen.sdk.json.AckMessage;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.services.CalvofenDispatcher;
import com.calvofen.sdk.services.CalvofenHttp;
import com.calvofen.sdk.services.authenticate.WebSocketExpandedState;
import com.calvofen.sdk.services.authenticate.WebSocketState;
import com.calvofen.sdk.utils.AbstractCalvofenEnvironmentHolder;
import com.calvofen.sdk.utils.Opt;

import java.util.ArrayList;

import okhttp3.WebSocket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CalvofenWebSocket {

    public final static String SOCKET_MESSAGE = "SOCKET_TEXT";
    public final static String SOCKET_ERROR = "SOCKET_ERROR";
    private final CalvofenLogger logger = new CalvofenLogger(this.getClass().getSimpleName());
    private CalvofenHttp calvofenHttp;
    private WebSocketProxy webSocketProxy;

    private AbstractCalvofenEnvironmentHolder environmentHolder;

    public CalvofenWebSocket(AbstractCalvofenEnvironmentHolder environmentHolder, CalvofenHttp calvofenHttp) {
        this.environmentHolder = environmentHolder;
        this.calvofenHttp = calvofenHttp;
    }

    /**
     * The old proxy loses its listeners and is canceled before disconnect, so its close callbacks
     * neither reach this listener nor schedule retries. A new proxy with the listener attached is
     * then connected without a one-shot connect listener.
     */
    public void connect() {
        if (null != webSocketProxy) {
            webSocketProxy.removeListeners();
            webSocketProxy.cancel();
            webSocketProxy.disconnect();
        }
        createProxy();
        webSocketProxy.connect(calvofenHttp, null);
    }

    /**
     * CLOSED is dispatched first. Cancel then makes later OkHttp callbacks on the old proxy do
     * nothing, and dropping the reference makes isOpen and socketState report closed.
     */
    private void clear() {
        CalvofenDispatcher.dispatch(WebSocketState.CLOSED);

        if (null != webSocketProxy) {
            webSocketProxy.cancel();
            webSocketProxy.disconnect();
            webSocketProxy.removeListener(listener);
            webSocketProxy.removeListeners();
        }
        webSocketProxy = null;
    }


    private void createProxy() {
        webSocketProxy = new WebSocketProxy(environmentHolder.getVersionName());
        webSocketProxy.addListener(listener);
    }

    public void close(boolean resetCache) {
        clear();
    }

    /**
     * Returns if the web socket is open
     */
    public boolean isOpen() {
        return webSocketProxy != null && webSocketProxy.isOpen();
    }

    /**
     * Returns if the web socket has been initialized and is open
     */
    public boolean isInit() {
        return webSocketProxy != null && webSocketProxy.isOpen();
    }

    /**
     * Returns the expanded state of the web socket, CLOSED when there is none
     */
    public WebSocketExpandedState expandedSocketState() {
        // Opt returns the proxy's own expanded state, or CLOSED when webSocketProxy is null.
        return Opt.of(webSocketProxy).then(WebSocketProxy::expandedSocketState).or(WebSocketExpandedState.CLOSED);
    }

    /**
     * Returns the state of the web socket, CLOSED when there is none
     */
    public WebSocketState socketState() {
        return Opt.of(webSocketProxy).then(WebSocketProxy::socketState).or(WebSocketState.CLOSED);
    }

    /**
     * A missing proxy or a failed send returns false and queues the ack. Queued acks are resent
     * from dispatchQueuedAcks once a CONNECTED event arrives.
     */
    public boolean sendAck(AckMessage ack) {
        boolean success = null != webSocketProxy ? webSocketProxy.sendAck(ack) : false;
        if (!success) mQueuedAcks.add(ack);
        return success;
    }

    private ArrayList<AckMessage> mQueuedAcks = new ArrayList<>();
    /**
     * This is the single listener attached to each new proxy, and removed from it again in clear.
     * onConnect, onDisconnected and onConnecting both dispatch a WebSocketState and post the
     * matching expanded state, while onReconnecting only posts the expanded state.
     */
    private SocketListener listener = new SocketListener() {
        @Override
        public void onConnect(WebSocket websocket) {
            CalvofenDispatcher.dispatch(WebSocketState.CONNECTED);
            EventBus.getDefault().post(new WebSocketExpandedStateChangeEvent(WebSocketExpandedState.CONNECTED));
        }

        @Override
        public void onTextMessage(String payload) {
            CalvofenDispatcher.dispatch(SOCKET_MESSAGE, payload);
        }

        @Override
        public void onError(HttpException exception) {
            exception.printStackTrace();
            if (null != exception.getResponse()) {
                // The try keeps a failure while logging, such as a missing body, from stopping the
                // SOCKET_ERROR dispatch below.
                try {
                    logger.d("onError: http exception for socket (message) " + exception.getResponse().message());
                    logger.d("onError: http exception for socket (body) " + exception.getResponse().body().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            CalvofenDispatcher.dispatch(SOCKET_ERROR, "Error " + exception.getMessage());
        }

        @Override
        public void onStateChanged(WebSocketState newState) {
            logger.d("onStateChanged: newState:=" + newState);
            CalvofenDispatcher.dispatch(newState);
        }

        @Override
        public void onDisconnected() {
            logger.d("Websocket disconnect by server");
            CalvofenDispatcher.dispatch(WebSocketState.CLOSED);
            EventBus.getDefault().post(new WebSocketExpandedStateChangeEvent(WebSocketExpandedState.CLOSED));
        }

        @Override
        public void onReconnecting() {
            logger.d("Websocket reconnecting");
            EventBus.getDefault().post(new WebSocketExpandedStateChangeEvent(WebSocketExpandedState.RECONNECTING));
        }

        @Override
        public void onConnecting() {
            CalvofenDispatcher.dispatch(WebSocketState.CONNECTING);
            EventBus.getDefault().post(new WebSocketExpandedStateChangeEvent(WebSocketExpandedState.CONNECTING));
        }

        @Override
        public void onClose() {

        }
    };

    /**
     * The list is swapped out before resending, so acks that fail again are requeued into the new
     * list rather than into the one being iterated. For example, if three are queued and one still
     * fails, the new list holds only that one.
     */
    private void dispatchQueuedAcks() {
        ArrayList<AckMessage> acks = mQueuedAcks;
        mQueuedAcks = new ArrayList<>();

        for (AckMessage ack : acks) {
            sendAck(ack);
        }
    }

    /**
     * On the main thread, a CONNECTED state flushes acks queued while the socket was down.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketStateChangeEvent socketStateChangeEvent) {
        if (socketStateChangeEvent.state == WebSocketState.CONNECTED) {
            dispatchQueuedAcks();
        }
    }
}
