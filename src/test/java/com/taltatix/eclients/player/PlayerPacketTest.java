/*
 * Checks how AC_DISPLAY reads a video server's binary packets, apart from the rest of the app. A
 * TLS WebSocket server on the loopback sends five packets built with CameraVideoStream.packet,
 * each carrying a width and height, a block of sound and some NAL units. The codec shadow records
 * every input the decoder gets, and the AudioTrack shadow records the PCM played. The test expects
 * a P frame before any parameters to be dropped, SPS and PPS to go to the decoder's csd buffers
 * rather than its input, and a size change to reconfigure the decoder. stop shuts the display and
 * the server after each test.
 */
package com.taltatix.eclients.player;

import static com.taltatix.eclients.testing.AppDriver.*;
import static org.junit.Assert.*;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.host.CameraVideoStream;
import com.taltatix.eclients.testing.AppRule;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import video.test.com.ac_player.AC_DISPLAY;

/** How the display reads the video server's packets: header sizes, audio, and the SPS, PPS and IDR that start decoding. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPacketTest {

    @Rule
    public final AppRule rule = new AppRule();

    /**
     * Each NAL here is exactly eight bytes, which packet relies on when sizing its buffer.
     */
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x1F};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
    private static final byte[] IDR = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21};
    private static final byte[] P = {0, 0, 0, 1, 0x41, (byte) 0x9A, 0x02, 0x03};
    /**
     * Differs from SPS only in its last byte, so the test can tell which parameters the decoder
     * was given.
     */
    private static final byte[] FHD_SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x28};

    /**
     * Filled from codec and audio threads while waitFor reads them, hence copy-on-write lists.
     */
    private final List<byte[]> decoded = new CopyOnWriteArrayList<>();
    private final List<byte[]> played = new CopyOnWriteArrayList<>();
    private WebSocketServer server;
    private AC_DISPLAY display;

    @After
    public void stop() throws InterruptedException {
        // Stops the display's stream, then the server, giving its threads up to 1000 ms to end.
        display.StopStream();
        server.stop(1000);
    }

    @Test
    public void packetsGiveTheDecoderItsSizeItsParametersAndItsPicturesAndTheSpeakerItsSound() throws Exception {
        // Registers a video/avc decoder with 4096-byte input buffers and 16 output buffers; every
        // queued input is copied into decoded.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 16, (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            decoded.add(frame);
        }));
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> played.add(pcm));
        // 160 sound bytes per packet, each encoding the sample 1000, so every decoded PCM sample
        // should come back near 1000.
        byte[] sound = new byte[160];
        Arrays.fill(sound, CameraVideoStream.alaw((short) 1000));
        // Order matters: a P frame before any parameters, the HD start, an HD P frame, then the
        // full HD start and its P frame.
        serve(packet(1280, 720, sound, P), packet(1280, 720, sound, SPS, PPS, IDR), packet(1280, 720, sound, P),
                packet(1920, 1080, sound, FHD_SPS, PPS, IDR), packet(1920, 1080, sound, P));

        display = new AC_DISPLAY();
        display.ActivateAudioFromCamera();
        display.StartStream("live", String.valueOf(server.getPort()), BackendStandIn.LOOPBACK, true);
        // The surface is supplied after the stream has started, at the HD size.
        display.onSurfaceTextureAvailable(new SurfaceTexture(false), 1280, 720);
        // Two inputs, the IDR and then the P: the leading P and the SPS and PPS are not queued as
        // pictures.
        waitFor("the HD pictures", () -> decoded.size() == 2);
        assertArrayEquals(IDR, decoded.get(0));
        assertArrayEquals(P, decoded.get(1));
        // The decoder's format must come from the first HD packet's size, with SPS as csd-0 and
        // PPS as csd-1.
        MediaFormat hd = decoder().getInputFormat();
        assertEquals(1280, hd.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(720, hd.getInteger(MediaFormat.KEY_HEIGHT));
        assertEquals(ByteBuffer.wrap(SPS), hd.getByteBuffer("csd-0"));
        assertEquals(ByteBuffer.wrap(PPS), hd.getByteBuffer("csd-1"));

        waitFor("the full HD pictures", () -> decoded.size() == 4);
        // decoder() is read again, as the size change may put a new codec in the field.
        MediaFormat fhd = decoder().getInputFormat();
        assertEquals(1920, fhd.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(1080, fhd.getInteger(MediaFormat.KEY_HEIGHT));
        assertEquals(ByteBuffer.wrap(FHD_SPS), fhd.getByteBuffer("csd-0"));
        assertArrayEquals(P, decoded.get(3));

        waitFor("the sound", () -> played.size() >= 4);
        ByteBuffer pcm = ByteBuffer.wrap(played.get(0)).order(ByteOrder.LITTLE_ENDIAN);
        // Each 160-byte block becomes 320 bytes of 16-bit little-endian PCM, one sample per sound
        // byte.
        assertEquals(2 * sound.length, pcm.remaining());
        while (pcm.hasRemaining()) {
            // The encoding is lossy, so each sample only has to land within 32 of 1000.
            assertEquals(1000, pcm.getShort(), 32);
        }
    }

    private MediaCodec decoder() {
        // Reaches the private decoder of the display's playerThread by reflection; both field
        // names must match.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(display, "playerThread"), "decoder");
    }

    private static byte[] packet(int width, int height, byte[] sound, byte[]... nals) {
        // Eight bytes per NAL: a longer one throws BufferOverflowException, a shorter one leaves
        // zeros at the end of the array.
        ByteBuffer video = ByteBuffer.allocate(nals.length * 8);
        for (byte[] nal : nals) {
            video.put(nal);
        }
        return CameraVideoStream.packet(width, height, sound, video.array());
    }

    /** A video server of the test's own on the loopback: after the display's first message it sends these packets, 300 ms apart. */
    private void serve(byte[]... packets) throws Exception {
        // The server's key pair comes from server.p12 in the directory named by the test.tls.dir
        // system property.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("test.tls.dir") + "/server.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are given; trust managers and the random source are left to defaults.
        ssl.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, read later through getPort.
        server = new WebSocketServer(new InetSocketAddress(InetAddress.getByName(BackendStandIn.LOOPBACK), 0)) {
            @Override
            public void onMessage(WebSocket conn, String message) {
                // Sends on a new thread so the 300 ms sleeps do not hold the server's thread; each
                // text message from the display starts the whole sequence again.
                new Thread(() -> {
                    for (byte[] packet : packets) {
                        conn.send(packet);
                        sleep(300);
                    }
                }).start();
            }

            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            @Override public void onError(WebSocket conn, Exception ex) { }
            @Override public void onStart() { }
        };
        server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        // A daemon thread, so a server left running does not keep the JVM alive.
        server.setDaemon(true);
        server.start();
        // getPort reports 0 until the server has bound, so this waits for start to finish.
        waitFor("the test's video server", () -> server.getPort() != 0);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set; the loop carries on and any later sleep returns at
            // once.
            Thread.currentThread().interrupt();
        }
    }
}
