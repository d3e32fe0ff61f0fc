package com.taltatix.eclients.host;

import com.taltatix.eclients.host.CameraServers.IntercomSession;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Base64;

import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;

/**
 * Host stand-in for the intercom server (the camera's loudspeaker is a device): wss on port 8071, path "/". It
 * takes the text frames "audio_sessionId|seq|base64 PCM" and keeps, per session opened by
 * CameraRegister/OpenSessionAudioToCamera, the frames, bytes and last sequence number and the PCM itself. Frames of
 * an unknown session are dropped. It sends nothing.
 */
final class CameraIntercomSocketServer extends CameraSocketServer {

    CameraIntercomSocketServer(InetSocketAddress address, SSLContext ssl) {
        super(address, ssl);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!"/".equals(handshake.getResourceDescriptor())) {
            conn.close(CloseFrame.POLICY_VALIDATION, "chemin inconnu");
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String[] parts = message.split("\\|", 3);
        if (parts.length != 3) {
            return;
        }
        byte[] pcm;
        long seq;
        try {
            pcm = Base64.getDecoder().decode(parts[2]);
            seq = Long.parseLong(parts[1]);
        } catch (IllegalArgumentException badFrame) {
            return;
        }
        synchronized (CameraServers.class) {
            IntercomSession s = CameraServers.intercomSessions.get(parts[0]);
            if (s == null) {
                return;
            }
            s.frames++;
            s.bytes += pcm.length;
            s.lastSequence = seq;
            if (s.pcm.size() + pcm.length <= IntercomSession.MAX_PCM) {
                s.pcm.write(pcm, 0, pcm.length);
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }
}
