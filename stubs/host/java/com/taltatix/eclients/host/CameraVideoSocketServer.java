/*
 * Binds a socket to the open play session whose sessionUrl its first text frame names, counting it
 * in that session's sockets under the CameraServers lock until onClose; later text frames are
 * ignored. A daemon ticker, scheduled only once the port is bound, paces all sockets at 1000 /
 * FRAME_RATE ms (100 ms at 10 fps) and rebuilds a stream when CameraServers.fullHd changes.
 */
package com.taltatix.eclients.host;

import com.taltatix.eclients.host.CameraServers.PlaySession;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host stand-in for the video server (cameras are devices): wss on port 8070, path /play2. After the player's
 * first text frame {"SessionURL":..,"DataType":"V2"}, whose SessionURL must be the live URL of an open play session,
 * it streams CameraVideoStream packets, one binary message per picture, at the frame rate. A picture that would
 * queue behind unsent data is dropped and the stream goes on with a new IDR. ClosePlaySession and reset() close
 * the sockets.
 */
final class CameraVideoSocketServer extends CameraSocketServer {

    /** What one socket streams. */
    private static final class Stream {
        final PlaySession session;
        CameraVideoStream pictures;

        Stream(PlaySession session, boolean fullHd) {
            this.session = session;
            this.pictures = new CameraVideoStream(fullHd);
        }
    }

    private final Set<WebSocket> streaming = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "camera-video-pace");
        t.setDaemon(true);
        return t;
    });

    CameraVideoSocketServer(InetSocketAddress address, SSLContext ssl) {
        super(address, ssl);
    }

    @Override
    void startAndWait() throws Exception {
        super.startAndWait();
        ticker.scheduleAtFixedRate(this::tick, 0, 1000 / CameraVideoStream.FRAME_RATE, TimeUnit.MILLISECONDS);
    }

    @Override
    void stopQuietly() {
        ticker.shutdownNow();
        super.stopQuietly();
    }

    /** Closes the sockets streaming this play session. */
    void close(String playId) {
        for (WebSocket conn : streaming) {
            Stream s = conn.getAttachment();
            if (s != null && s.session.getPlayId().equals(playId)) {
                conn.close(CloseFrame.NORMAL);
            }
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!"/play2".equals(handshake.getResourceDescriptor())) {
            conn.close(CloseFrame.POLICY_VALIDATION, "chemin inconnu");
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        if (conn.getAttachment() != null) {
            return;
        }
        String url;
        try {
            url = new JSONObject(message).getString("SessionURL");
        } catch (JSONException e) {
            conn.close(CloseFrame.POLICY_VALIDATION, "message inconnu");
            return;
        }
        Stream stream = null;
        synchronized (CameraServers.class) {
            for (PlaySession s : CameraServers.playSessions.values()) {
                if (s.open && s.sessionUrl.equals(url)) {
                    s.sockets++;
                    stream = new Stream(s, CameraServers.fullHd);
                    break;
                }
            }
        }
        if (stream == null) {
            conn.close(CloseFrame.POLICY_VALIDATION, "session inconnue");
            return;
        }
        conn.setAttachment(stream);
        streaming.add(conn);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        if (streaming.remove(conn)) {
            Stream s = conn.getAttachment();
            synchronized (CameraServers.class) {
                s.session.sockets--;
            }
        }
    }

    private void tick() {
        for (WebSocket conn : streaming) {
            try {
                Stream s = conn.getAttachment();
                if (!conn.isOpen()) {
                    continue;
                }
                if (s.pictures.isFullHd() != CameraServers.fullHd) {
                    s.pictures = new CameraVideoStream(CameraServers.fullHd);
                }
                if (conn.hasBufferedData()) {
                    s.pictures.restartGroup();
                    continue;
                }
                conn.send(s.pictures.nextPacket());
                s.session.packetsSent.incrementAndGet();
            } catch (RuntimeException e) {
                System.err.println("CameraVideoSocketServer: " + e);
            }
        }
    }
}
