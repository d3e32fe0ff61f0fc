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

    @Test
    public void recordingStartsAndStopsAndLeavingAsksFirst() {
        ActivityController<VideoPlayerActivity> player = openLive();
        CameraServers.Camera entree = CameraServers.camera("CAM0001");
        tap(VideoPlayerActivity.recordVideo);
        waitFor("the recording", () -> VideoPlayerActivity.is_record_on);
        assertTrue(entree.isRecording());
        assertEquals("La vidéo est en cours d'enregistrement", ShadowToast.getTextOfLatestToast());
        tap(VideoPlayerActivity.recordVideo);
        waitFor("the end of the recording", () -> !VideoPlayerActivity.is_record_on);
        assertFalse(entree.isRecording());
        assertEquals("Enregistrement vidéo est terminé", ShadowToast.getTextOfLatestToast());

        tap(VideoPlayerActivity.recordVideo);
        waitFor("the recording", () -> VideoPlayerActivity.is_record_on);
        tap(player.get().findViewById(com.taltatix.eclients.R.id.back_btn));
        tap(dialog().findViewById(com.taltatix.eclients.R.id.cancel));
        assertNull(shownDialog());
        assertTrue(entree.isRecording());
        tap(player.get().findViewById(com.taltatix.eclients.R.id.back_btn));
        tap(dialog().findViewById(com.taltatix.eclients.R.id.confirm));
        waitFor("the end of the recording", () -> !entree.isRecording() && openSessions().isEmpty());
        later(3);
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void theRecordCodesOfTheServer() {
        ActivityController<VideoPlayerActivity> player = openLive();
        String error = "un erreur est survenue lors de début d'enregistrement de votre vidéo.";
        String[][] answers = {{"{\"code\":\"-1\"}", "Un enregistrement est déjà commencé"},
                {"{\"code\":\"-2\"}", error}, {"{\"code\":\"-3\"}", error}, {"{\"code\":\"-4\"}", error}, {null, error}};
        for (String[] answer : answers) {
            if (answer[0] == null) {
                CameraServers.failNext("CameraRegister/StartManualRecord", 1);
            } else {
                CameraServers.replyNext("CameraRegister/StartManualRecord", answer[0]);
            }
            int toasts = ShadowToast.shownToastCount();
            tap(VideoPlayerActivity.recordVideo);
            waitFor("the answer", () -> ShadowToast.shownToastCount() > toasts);
            assertEquals(answer[1], ShadowToast.getTextOfLatestToast());
            assertFalse(VideoPlayerActivity.is_record_on);
        }
        assertFalse(CameraServers.camera("CAM0001").isRecording());
        leave(player);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x));
        }
        return s.toString();
    }
}
