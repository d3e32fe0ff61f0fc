/*
 * Runs the live player end to end from the live list against the camera servers. It covers opening
 * the login and play sessions, decoding the stream and keep-alives across a login session renewal.
 * It also covers refusal of unknown cameras, manual recording and its server codes, the camera's
 * sound, the hold-to-talk intercom, rotation and the bottom sheet. Before each test a video/avc
 * decoder is registered whose inputs are copied into decoded, so stream tests can look at the
 * bytes the player queued. Most tests end with leave and check that sessions close.
 */
package com.taltatix.eclients.player;

import static com.taltatix.eclients.testing.AppDriver.*;
import static com.taltatix.eclients.testing.PlayerSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sytatix.VideoPlayerActivity;
import com.taltatix.eclients.host.CameraServers;
import com.taltatix.eclients.host.CameraServers.IntercomSession;
import com.taltatix.eclients.host.CameraServers.PlaySession;
import com.taltatix.eclients.host.CameraVideoStream;
import com.taltatix.eclients.testing.AppRule;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

/** The live player opened from the live list: sessions and stream, refusal, recording, sound, intercom, rotation, bottom sheet. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Rule
    public final AppRule rule = new AppRule();

    private final List<byte[]> decoded = new CopyOnWriteArrayList<>();

    @Before
    public void servers() {
        // Input buffers of 65536 bytes, with 16 output buffers.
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
        // One login session so far; a second is expected when it is renewed.
        assertEquals(1, calls("ArcFct/OpenSession"));
        // The camera list request must carry the IdArcUser parameter of the logged-in user.
        assertTrue(lastCall("ArcFct/getListCamera").contains("IdArcUser=vq5Zt8Rk"));
        PlaySession live = waitStreaming("101");
        assertTrue(live.isLive());
        assertEquals(1, live.getSockets());
        waitFor("pictures decoded", () -> decoded.size() > 3);
        // The first queued picture must begin with the same five bytes as the IDR unit in
        // PlayerPacketTest, the second as its P unit.
        assertEquals("0000000165", hex(decoded.get(0)).substring(0, 10));
        assertEquals("0000000141", hex(decoded.get(1)).substring(0, 10));

        // Advancing 10 makes a keep-alive due; exactly one is seen, and the login session is then
        // renewed.
        later(10);
        waitFor("a keep-alive", () -> live.getKeepAlives() == 1);
        waitFor("a new session", () -> calls("ArcFct/OpenSession") == 2);
        // The renewed login session, second in the list.
        String session = CameraServers.loginSessions().get(1);
        // Another 9 must bring a keep-alive that carries the renewed session id.
        later(9);
        waitFor("a keep-alive with the new session", () -> lastCall("play/KeepSession").contains("sessionId=" + session));

        leave(player);
        // Leaving closes the play session and its socket.
        assertFalse(live.isOpen());
        assertEquals(0, live.getSockets());
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void camerasTheServersDoNotListAreRefused() {
        // An empty camera list makes the player refuse CAM0001, and the toast then names the
        // serials.
        CameraServers.replyNext("ArcFct/getListCamera", "[]");
        ActivityController<VideoPlayerActivity> player = play(openLiveList(), "CAM0001");
        waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("This is not a valid serial Number :,CAM0001,CAM0002,CAM0003", ShadowToast.getTextOfLatestToast());
        assertFalse(VideoPlayerActivity.recordVideo.isEnabled());
        assertFalse(VideoPlayerActivity.openLive4.isEnabled());
        assertFalse(VideoPlayerActivity.home.isEnabled());
        // No play session is asked for a refused camera.
        assertEquals(0, calls("play/openPlaySession"));
        tap(player.get().findViewById(com.taltatix.eclients.R.id.back_btn));
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void recordingStartsAndStopsAndLeavingAsksFirst() {
        ActivityController<VideoPlayerActivity> player = openLive();
        CameraServers.Camera entree = CameraServers.camera("CAM0001");
        tap(VideoPlayerActivity.recordVideo);
        // is_record_on is the activity's static flag; the camera server's own isRecording is
        // checked separately.
        waitFor("the recording", () -> VideoPlayerActivity.is_record_on);
        assertTrue(entree.isRecording());
        assertEquals("La vidéo est en cours d'enregistrement", ShadowToast.getTextOfLatestToast());
        tap(VideoPlayerActivity.recordVideo);
        waitFor("the end of the recording", () -> !VideoPlayerActivity.is_record_on);
        assertFalse(entree.isRecording());
        assertEquals("Enregistrement vidéo est terminé", ShadowToast.getTextOfLatestToast());

        tap(VideoPlayerActivity.recordVideo);
        waitFor("the recording", () -> VideoPlayerActivity.is_record_on);
        // Back while recording asks first: cancel keeps the recording and the player, confirm
        // stops it, closes the session and finishes after a delay.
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
        // Each server answer paired with the toast it must give; codes -2 to -4 and a failed
        // request share one message.
        String[][] answers = {{"{\"code\":\"-1\"}", "Un enregistrement est déjà commencé"},
                {"{\"code\":\"-2\"}", error}, {"{\"code\":\"-3\"}", error}, {"{\"code\":\"-4\"}", error}, {null, error}};
        for (String[] answer : answers) {
            if (answer[0] == null) {
                // A null answer makes the next request fail once instead of replying.
                CameraServers.failNext("CameraRegister/StartManualRecord", 1);
            } else {
                CameraServers.replyNext("CameraRegister/StartManualRecord", answer[0]);
            }
            // Counts toasts before the tap so a new one is seen even when its text repeats the
            // last.
            int toasts = ShadowToast.shownToastCount();
            tap(VideoPlayerActivity.recordVideo);
            waitFor("the answer", () -> ShadowToast.shownToastCount() > toasts);
            assertEquals(answer[1], ShadowToast.getTextOfLatestToast());
            // No answer in the table turns recording on.
            assertFalse(VideoPlayerActivity.is_record_on);
        }
        assertFalse(CameraServers.camera("CAM0001").isRecording());
        leave(player);
    }

    @Test
    public void theCameraSoundPlaysOnTheSpeaker() {
        ActivityController<VideoPlayerActivity> player = openLive();
        List<byte[]> played = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> played.add(pcm));
        // Sound stays off until muet is tapped: 500 of clock must play nothing.
        run(500);
        assertTrue(played.isEmpty());
        tap(VideoPlayerActivity.muet);
        waitFor("the camera's sound", () -> played.size() > 5);
        // Each written buffer is 16-bit PCM, two bytes for each audio byte of a frame.
        assertEquals(2 * CameraVideoStream.AUDIO_BYTES_PER_FRAME, played.get(0).length);
        // Takes the loudest sample of the fourth buffer, past the first ones.
        ByteBuffer pcm = ByteBuffer.wrap(played.get(3)).order(ByteOrder.LITTLE_ENDIAN);
        int loudest = 0;
        while (pcm.hasRemaining()) {
            loudest = Math.max(loudest, Math.abs(pcm.getShort()));
        }
        assertTrue("the 4000 tone, decoded with the stream's law: " + loudest, loudest > 3700 && loudest < 4300);
        tap(VideoPlayerActivity.muet);
        // After muting again, 300 lets buffers in flight drain; the count must then hold still.
        run(300);
        int heard = played.size();
        run(500);
        assertEquals(heard, played.size());
        leave(player);
    }

    @Test
    public void holdingTheIntercomSendsTheMicrophoneToTheCamera() {
        // The microphone fills each read with 16-bit little-endian samples counting up from 0
        // across reads, and sleeps size/16 ms, so a 320-byte read takes 20 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private short sample;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // i + 1 < offset + size skips a trailing odd byte; sample advances once per pair.
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    buffer[i] = (byte) sample;
                    buffer[i + 1] = (byte) (sample >> 8);
                }
                SystemClock.sleep(size / 16);
                return size;
            }
        });
        ActivityController<VideoPlayerActivity> player = openLive();
        tap(VideoPlayerActivity.micro);
        // The first micro tap only asks for RECORD_AUDIO; the grant and the result callback are
        // given by hand.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(player.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(player.get().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        player.get().onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor("the intercom session", () -> CameraServers.intercomSessions().size() == 1);
        IntercomSession intercom = CameraServers.intercomSessions().get(0);
        assertEquals("101", intercom.getCameraId());
        assertTrue(VideoPlayerActivity.Interphonie.isShown());
        // The intercom panel takes the PTZ pad's place.
        assertFalse(VideoPlayerActivity.ptz_controlLayout.isShown());

        View talk = player.get().findViewById(com.taltatix.eclients.R.id.rond_linear);
        // A plain tap without holding sends no frame.
        touch(talk, MotionEvent.ACTION_DOWN, 10, 10);
        touch(talk, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(0, intercom.getFrames());
        // Holding for 200 and sliding slightly starts the voice; at least three frames must reach
        // the camera.
        touch(talk, MotionEvent.ACTION_DOWN, 10, 10);
        run(200);
        touch(talk, MotionEvent.ACTION_MOVE, 12, 10);
        waitFor("the voice at the camera", () -> intercom.getFrames() >= 3);
        touch(talk, MotionEvent.ACTION_UP, 12, 10);
        // Once released and 500 has passed, the frame count must stop growing.
        run(500);
        int frames = intercom.getFrames();
        run(500);
        assertEquals(frames, intercom.getFrames());
        ByteBuffer pcm = ByteBuffer.wrap(intercom.getPcm()).order(ByteOrder.LITTLE_ENDIAN);
        // The camera got the counting samples in order from 0, so none was lost, repeated or
        // reordered.
        for (short expected = 0; pcm.hasRemaining(); expected++) {
            assertEquals(expected, pcm.getShort());
        }
        // Back stays enabled while the intercom is open.
        assertTrue(player.get().findViewById(com.taltatix.eclients.R.id.back_btn).isEnabled());

        // A second micro tap closes the panel and brings the pad back; a third opens a new
        // intercom session, the permission being already granted.
        tap(VideoPlayerActivity.micro);
        assertFalse(VideoPlayerActivity.Interphonie.isShown());
        assertTrue(VideoPlayerActivity.ptz_controlLayout.isShown());
        tap(VideoPlayerActivity.micro);
        waitFor("a second intercom session", () -> CameraServers.intercomSessions().size() == 2);
        IntercomSession again = CameraServers.intercomSessions().get(1);
        touch(talk, MotionEvent.ACTION_DOWN, 10, 10);
        run(200);
        touch(talk, MotionEvent.ACTION_MOVE, 12, 10);
        waitFor("the voice at the camera", () -> again.getFrames() >= 1);
        // Stopping the activity while talking must stop the frames and close the play sessions.
        player.pause().stop();
        run(500);
        int sent = again.getFrames();
        run(500);
        assertEquals(sent, again.getFrames());
        waitFor("the play sessions closed", () -> openSessions().isEmpty());
    }

    @Test
    public void anIntercomSessionThatFailsToOpenLeavesThePlayerOn() {
        ActivityController<VideoPlayerActivity> player = openLive();
        shadowOf(player.get().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The next intercom open fails once; the panel still shows but no session is recorded, and
        // closing and reopening it succeeds.
        CameraServers.failNext("CameraRegister/OpenSessionAudioToCamera", 1);
        tap(VideoPlayerActivity.micro);
        run(1000);
        assertTrue(VideoPlayerActivity.Interphonie.isShown());
        assertTrue(CameraServers.intercomSessions().isEmpty());
        tap(VideoPlayerActivity.micro);
        tap(VideoPlayerActivity.micro);
        waitFor("the intercom session", () -> CameraServers.intercomSessions().size() == 1);
        leave(player);
    }

    @Test
    public void rotationLaysOutThePlayerAndTheBottomSheetOpens() {
        ActivityController<VideoPlayerActivity> player = openLive();
        VideoPlayerActivity shown = player.get();
        // The same activity instance takes the change to landscape and back through
        // configurationChange instead of being recreated.
        RuntimeEnvironment.setQualifiers("+land");
        player.configurationChange();
        assertSame(shown, player.get());
        assertFalse(VideoPlayerActivity.headerLayout.isShown());
        // In landscape the header hides and the four-cell layout spans the screen width; the
        // floating buttons switch between the PTZ and media panels.
        assertEquals(shown.getResources().getDisplayMetrics().widthPixels, shown.findViewById(com.taltatix.eclients.R.id.fourliveLayout).getLayoutParams().width);
        tap(VideoPlayerActivity.myPTZFab);
        assertTrue(VideoPlayerActivity.ptz_controlLayout.isShown());
        tap(VideoPlayerActivity.myMediaFab);
        assertFalse(VideoPlayerActivity.ptz_controlLayout.isShown());
        assertTrue(VideoPlayerActivity.mediacontrollerLayout.isShown());
        RuntimeEnvironment.setQualifiers("+port");
        player.configurationChange();
        assertTrue(VideoPlayerActivity.headerLayout.isShown());
        assertTrue(VideoPlayerActivity.ptz_controlLayout.isShown());
        assertFalse(VideoPlayerActivity.myMediaFab.isShown());

        RecyclerView rows = shown.findViewById(com.taltatix.eclients.R.id.recyclerView);
        // The fab expands the bottom sheet, whose list holds seven rows; tapping a row collapses
        // it.
        tap(shown.findViewById(com.taltatix.eclients.R.id.fab));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, VideoPlayerActivity.behavior.getState());
        assertEquals(7, rows.getAdapter().getItemCount());
        // Lets the sheet settle and its rows lay out before one is tapped.
        run(500);
        tap(rows.getChildAt(2));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, VideoPlayerActivity.behavior.getState());
        leave(player);

        // Playing again from the same camera list must rebuild the sheet with the same seven rows.
        ActivityController<VideoPlayerActivity> again = play((RecyclerView) menu.get().findViewById(com.taltatix.eclients.R.id.camera_list_view), "CAM0001");
        assertEquals(7, ((RecyclerView) again.get().findViewById(com.taltatix.eclients.R.id.recyclerView)).getAdapter().getItemCount());
        waitStreaming("101");
        leave(again);
    }

    /**
     * Uppercase hex, two digits per byte.
     */
    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x));
        }
        return s.toString();
    }
}
