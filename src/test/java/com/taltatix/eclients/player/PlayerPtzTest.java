/*
 * Tests the live player's PTZ pad and digital zoom against the camera servers, which record each
 * PTZ command and keep the camera position as an x,y string. press sends raw touch events and runs
 * the clock, so each arrow gives its direction and then a stop. Pressing home brings the position
 * and the zoom back, and after its release the whole pad stays disabled for a while. For an
 * offline camera no command and no play session are sent. drawnScale reads the picture's zoom from
 * its animation's end matrix.
 */
package com.taltatix.eclients.player;

import static com.sytatix.VideoPlayerActivity.*;
import static com.taltatix.eclients.testing.AppDriver.*;
import static com.taltatix.eclients.testing.PlayerSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.sytatix.VideoPlayerActivity;
import com.taltatix.eclients.R;
import com.taltatix.eclients.host.CameraServers;
import com.taltatix.eclients.host.CameraServers.Camera;
import com.taltatix.eclients.testing.AppRule;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The PTZ pad (moves, home preset and its lock) and the digital zoom of the live player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPtzTest {

    @Rule
    public final AppRule rule = new AppRule();

    @Test
    public void theCameraMovesGoesHomeAndThePictureZooms() {
        ActivityController<VideoPlayerActivity> player = openLive();
        Camera entree = CameraServers.camera("CAM0001");
        // Left then up, each a move and a stop, gives four commands and position -1,1.
        press(move_left, true);
        press(move_up, false);
        waitFor("the moves", () -> entree.getPtzCommands().size() == 4);
        assertEquals("-1,1", entree.getPosition());
        press(move_right, false);
        press(move_down, false);
        waitFor("the moves", () -> entree.getPtzCommands().size() == 8);
        // Commands alternate direction and stop in the order pressed.
        assertEquals(Arrays.asList("left", "stop", "up", "stop", "right", "stop", "down", "stop"), entree.getPtzCommands());
        press(move_right, false);
        // From -1,1, right gives 0,1 and down 0,0; one more right gives 1,0.
        waitFor("the move", () -> entree.getPosition().equals("1,0"));

        // Three zoom taps leave the icon on zoom_out and the picture drawn at more than twice its
        // size.
        for (int i = 0; i < 3; i++) {
            tap(zoomVideo);
        }
        assertEquals(R.drawable.zoom_out, shadowOf(zoomVideo.getDrawable()).getCreatedFromResId());
        assertTrue(drawnScale(tv11.child()) > 2);
        // The home press alone, before its release, gets the home reply that resets the icon to
        // zoom_in, the position to 0,0 and the scale to 1.
        touch(home, MotionEvent.ACTION_DOWN, 10, 10);
        waitFor("the zoom reset by the home reply", () -> shadowOf(zoomVideo.getDrawable()).getCreatedFromResId() == R.drawable.zoom_in);
        assertEquals("0,0", entree.getPosition());
        assertEquals(1f, drawnScale(tv11.child()), 0.01f);
        touch(home, MotionEvent.ACTION_UP, 10, 10);
        // After home is released every pad button is disabled; run(19000) lets the lock's time
        // pass before they come back.
        assertFalse(home.isEnabled() || move_left.isEnabled() || move_right.isEnabled() || move_up.isEnabled() || move_down.isEnabled());
        run(19000);
        waitFor("the PTZ pad back", () -> home.isEnabled() && move_left.isEnabled() && move_down.isEnabled());
        leave(player);
    }

    @Test
    public void noCommandGoesToACameraOffline() {
        // The next camera list reply gives Entrée a statusConnected of 0, so the player shows it
        // offline.
        CameraServers.replyNext("ArcFct/getListCamera", "[{\"cameraName\":\"Entrée\",\"id\":\"101\",\"statusConnected\":\"0\","
                + "\"alarmMode\":\"1\",\"SerialNumber\":\"CAM0001\",\"subscriptionId\":\"SUB101\",\"CaptorEnable\":\"1\","
                + "\"PTZEnable\":\"1\",\"CameraModel\":\"PTZ-HD\"}]");
        ActivityController<VideoPlayerActivity> player = play(openLiveList(), "CAM0001");
        waitFor("the offline camera", () -> "Caméra hors ligne".equals(shownText(text11)));
        // The pad stays shown and home stays enabled, yet none of the presses below reaches the
        // camera servers.
        assertTrue(ptz_controlLayout.isShown());
        press(move_left, true);
        press(move_right, false);
        touch(home, MotionEvent.ACTION_DOWN, 10, 10);
        touch(home, MotionEvent.ACTION_UP, 10, 10);
        run(500);
        assertEquals(0, calls("Panel/PTZCommand"));
        assertTrue(home.isEnabled());
        assertFalse(recordVideo.isEnabled() || zoomVideo.isEnabled() || muet.isEnabled());
        assertEquals(0, calls("play/openPlaySession"));
        tap(player.get().findViewById(R.id.back_btn));
        assertTrue(player.get().isFinishing());
    }

    /** Presses a PTZ arrow and lets it go; the left arrow sends its move on the finger's first slide. */
    private static void press(View arrow, boolean slide) {
        // Touches at 10,10; the optional slide to 14,10 is what makes the left arrow send. Each
        // step runs 300 of clock so the command goes out before the next event.
        touch(arrow, MotionEvent.ACTION_DOWN, 10, 10);
        if (slide) {
            touch(arrow, MotionEvent.ACTION_MOVE, 14, 10);
        }
        run(300);
        touch(arrow, MotionEvent.ACTION_UP, 14, 10);
        run(300);
    }

    /** The scale the picture is drawn at once its zoom animation has run. */
    private static float drawnScale(View picture) {
        Animation zoom = picture.getAnimation();
        if (zoom == null) {
            return 1f;
        }
        // A 100 by 100 size lets the animation build its matrix; the call at 0 sets its start time
        // and the one at 10000 takes it past its end.
        zoom.initialize(100, 100, 100, 100);
        Transformation end = new Transformation();
        zoom.getTransformation(0, end);
        zoom.getTransformation(10000, end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        // Only the x scale is returned.
        return values[Matrix.MSCALE_X];
    }
}
