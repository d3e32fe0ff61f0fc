package com.taltatix.eclients.player;

import static com.taltatix.eclients.testing.AppDriver.*;
import static com.taltatix.eclients.testing.PlayerSteps.*;
import static org.junit.Assert.*;

import com.sytatix.VideoPlayerActivity;
import com.taltatix.eclients.host.CameraServers;
import com.taltatix.eclients.host.CameraServers.PlaySession;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

/** The live player opened from the live list: sessions, the stream on the decoder, leaving. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    private final List<byte[]> decoded = new CopyOnWriteArrayList<>();

    @Before
    public void servers() {
        resetServers();
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 16, (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            decoded.add(frame);
        }));
    }

    @Test
    public void thePlayButtonOfTheLiveListShowsTheLive() {
        ActivityController<VideoPlayerActivity> player = openLive();
        assertEquals("Entrée", VideoPlayerActivity.nameCamera.getText().toString());
        assertEquals(1, calls("ArcFct/OpenSession"));
        assertTrue(lastCall("ArcFct/getListCamera").contains("IdArcUser=vq5Zt8Rk"));
        PlaySession live = waitStreaming("101");
        assertTrue(live.isLive());
        assertEquals(1, live.getSockets());
        waitFor("pictures decoded", () -> decoded.size() > 3);
        assertEquals("0000000165", hex(decoded.get(0)).substring(0, 10));
        assertEquals("0000000141", hex(decoded.get(1)).substring(0, 10));

        later(10);
        waitFor("a keep-alive", () -> live.getKeepAlives() == 1);
        waitFor("a new session", () -> calls("ArcFct/OpenSession") == 2);
        String session = CameraServers.loginSessions().get(1);
        later(9);
        waitFor("a keep-alive with the new session", () -> lastCall("play/KeepSession").contains("sessionId=" + session));

        leave(player);
        assertFalse(live.isOpen());
        assertEquals(0, live.getSockets());
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void camerasTheServersDoNotListAreRefused() {
        CameraServers.replyNext("ArcFct/getListCamera", "[]");
        ActivityController<VideoPlayerActivity> player = play(openLiveList(), "CAM0001");
        waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("This is not a valid serial Number :,CAM0001,CAM0002,CAM0003", ShadowToast.getTextOfLatestToast());
        assertFalse(VideoPlayerActivity.recordVideo.isEnabled());
        assertFalse(VideoPlayerActivity.openLive4.isEnabled());
        assertFalse(VideoPlayerActivity.home.isEnabled());
        assertEquals(0, calls("play/openPlaySession"));
        tap(player.get().findViewById(com.taltatix.eclients.R.id.back_btn));
        assertTrue(player.get().isFinishing());
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x));
        }
        return s.toString();
    }
}
