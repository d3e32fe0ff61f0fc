/*
 * Runs a TLS websocket server on daemon threads; startAndWait waits up to 10 s for onStart or a
 * connection-less onError, then rethrows any start error.
 */
package com.taltatix.eclients.host;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

/**
 * Host stand-in, part of the video and intercom servers' stand-in (see CameraServers): a wss server on loopback
 * with the build's certificate, on daemon threads, whose start waits until the port is bound.
 */
abstract class CameraSocketServer extends WebSocketServer {

    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    CameraSocketServer(InetSocketAddress address, SSLContext ssl) {
        super(address);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        setReuseAddr(true);
        setDaemon(true);
    }

    void startAndWait() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("port " + getPort() + " not bound in 10 s");
        }
        if (startError != null) {
            throw startError;
        }
    }

    void stopQuietly() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void closeAll() {
        for (WebSocket conn : getConnections()) {
            conn.close(CloseFrame.NORMAL);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        } else {
            System.err.println(getClass().getSimpleName() + ": " + ex);
        }
    }
}
