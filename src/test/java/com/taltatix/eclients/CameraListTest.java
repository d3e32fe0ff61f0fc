/*
 * Opens MyCamerasActivity and checks its rows, then what each tap starts: the video player with a
 * bundle of serials, the settings screen for the tapped camera, and the install screen.
 * CameraServers records the requests the screens send as strings, which the tests search. The
 * offline test checks that taps only show alerts, starting nothing and sending no settings
 * request.
 */
package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static com.taltatix.eclients.testing.CameraSteps.*;
import static com.taltatix.eclients.testing.PlayerSteps.lastCall;
import static com.taltatix.eclients.testing.PlayerSteps.leave;
import static com.taltatix.eclients.testing.PlayerSteps.waitStreaming;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrodor.R;
import com.sytatix.MyCamerasActivity;
import com.sytatix.VideoPlayerActivity;
import com.taltatix.eclients.host.CameraModuleHost;
import com.taltatix.eclients.host.CameraServers;
import com.taltatix.eclients.testing.AppRule;
import com.valdatix.camera.entity.CameraPar;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The camera list a host opens (MyCamerasActivity, CamerasAdapter) against the camera servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {

    @Rule
    public final AppRule rule = new AppRule();

    @Test
    public void rowsOpenThePlayerFromTheTappedCameraAndTheSettingsScreen() {
        MyCamerasActivity cameras = openCameras().get();
        String[] names = {"Entrée", "Jardin", "Garage"};
        // The first two rows share one background colour and the third has another. Only the first
        // row's status text carries a left drawable.
        int[] colours = {0xFFC5EED8, 0xFFC5EED8, 0xFFEBEBEB};
        for (int i = 0; i < 3; i++) {
            View row = row(cameras, R.id.cameras_lv, i);
            assertEquals(names[i], text(row, R.id.cameraName));
            assertEquals(colours[i], ((ColorDrawable) row.findViewById(R.id.cameraLayout).getBackground()).getColor());
            assertEquals(i == 0, ((TextView) row.findViewById(R.id.camStatus)).getCompoundDrawables()[0] != null);
        }

        tap(row(cameras, R.id.cameras_lv, 1).findViewById(R.id.cameraLayout));
        Intent player = started(VideoPlayerActivity.class);
        // The player must be started with FLAG_ACTIVITY_CLEAR_TOP, which is checked by masking the
        // flags.
        assertTrue((player.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Bundle bundle = player.getBundleExtra("bundle");
        // The player gets five serials, more than the three rows shown. The list starts with the
        // tapped camera CAM0002 and wraps round to CAM0001 at the end.
        assertEquals(Arrays.asList("CAM0002", "CAM0003", "CAM0004", "CAM0005", "CAM0001"), bundle.getStringArrayList("mySerialNumber"));
        assertEquals("1", bundle.getString("myPtz"));
        assertEquals("PROD", bundle.getString("currentEnvironement"));

        tap(row(cameras, R.id.cameras_lv, 1).findViewById(R.id.settings));
        Intent settings = started();
        assertEquals(CameraModuleHost.SETTINGS_SCREEN, settings.getComponent().getClassName());
        bundle = settings.getBundleExtra("bundle");
        assertEquals("CAM0002", ((CameraPar) bundle.getParcelable("myCamera")).getCameraSerialNumber());
        assertTrue(bundle.getBoolean("isImageInverse"));
        // Besides the bundle with the tapped camera and its inverse-image flag, a
        // CameraGetSettings request for camera id 102 must have been sent with the host's session
        // id.
        assertTrue(CameraServers.requests().stream().anyMatch(r -> r.startsWith(
                "GET api.video-service.example/ServiceApi/ArcFct/CameraGetSettings?cameraId=102&sessionId="
                        + CameraModuleHost.SESSION_ID)));

        tap(cameras.findViewById(R.id.install_camera));
        assertEquals(CameraModuleHost.INSTALL_SCREEN, started().getComponent().getClassName());
    }

    @Test
    public void thePlayerOfARowAsksForTheCamerasOfTheHostsUser() {
        MyCamerasActivity cameras = openCameras().get();
        tap(row(cameras, R.id.cameras_lv, 0).findViewById(R.id.cameraLayout));
        ActivityController<VideoPlayerActivity> player = waitForStart(VideoPlayerActivity.class);
        // The player fetches its own camera list. The trailing & in the check makes the host's
        // user match as the whole IdArcUser value, not as a prefix of a longer one.
        waitFor("the player's camera list", () -> lastCall("ArcFct/getListCamera") != null);
        assertTrue(lastCall("ArcFct/getListCamera").contains("IdArcUser=" + CameraModuleHost.USER + "&"));
        waitStreaming("101");
        // Waits for camera 101 to stream and for recordVideo to be enabled before leaving, so the
        // player is closed with its live running.
        waitFor("the live", () -> VideoPlayerActivity.recordVideo.isEnabled());
        leave(player);
    }

    @Test
    public void offlineTheRowAndTheSettingsLinkShowTheAlerts() {
        MyCamerasActivity cameras = openCameras().get();
        View row = row(cameras, R.id.cameras_lv, 0);
        goOffline();
        // Offline, tapping the row opens a dialog with btn_dialog, which is dismissed before the
        // settings link is tried.
        tap(row.findViewById(R.id.cameraLayout));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog));
        tap(row.findViewById(R.id.settings));
        // The settings link shows the inactive-internet alert instead. After run(200), no activity
        // has been started and no CameraGetSettings request was sent.
        assertEquals(cameras.getString(R.string.internet_inactive), waitForAlert());
        run(200);
        assertNull(org.robolectric.Shadows.shadowOf(cameras).getNextStartedActivity());
        assertFalse(CameraServers.requests().stream().anyMatch(r -> r.contains("CameraGetSettings")));
    }
}
