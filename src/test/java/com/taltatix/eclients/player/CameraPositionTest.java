/*
 * Drives the camera position screen through the whole app, first from an existing camera's
 * settings row and then from the last step of the installation wizard. Each test checks the
 * settings request, waits for the live stream, and some go on to a PTZ move or saving the home
 * preset. Both paths start at openCameraList; openJardinsPosition then finds the row through
 * tagged. Every wait goes through waitFor rather than a fixed delay, and each test ends by waiting
 * for openSessions to be empty, so a play session the screen leaves open fails the test.
 */
package com.taltatix.eclients.player;

import static com.taltatix.eclients.testing.AppDriver.*;
import static com.taltatix.eclients.testing.PlayerSteps.*;
import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytatix.CameraPositionActivity;
import com.taltatix.eclients.R;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.activities.CameraInstallationActivity;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.host.CameraServers;
import com.taltatix.eclients.host.CameraServers.Camera;
import com.taltatix.eclients.testing.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The camera position screen, from a camera's settings and from the installation wizard's last step. */
@RunWith(RobolectricTestRunner.class)
public class CameraPositionTest {

    @Rule
    public final AppRule rule = new AppRule();

    @Test
    public void theSettingsPositionButtonShowsTheCameraUntilBack() {
        ActivityController<CameraPositionActivity> position = openJardinsPosition();
        waitFor("the settings request", () -> lastCall("ArcFct/CameraGetSettings") != null);
        // lastCall is read again after the wait: the request must name Jardin's serial, not just
        // exist.
        assertTrue(lastCall("ArcFct/CameraGetSettings").contains("cameraId=CAM0002"));
        waitStreaming("102");
        // The test takes the save button turning enabled as its sign that the live is up before
        // checking the PTZ pad.
        waitFor("the live", () -> position.get().findViewById(R.id.yes_btn).isEnabled());
        assertTrue(position.get().findViewById(R.id.ptzcontroller_layout).isShown());
        tap(position.get().findViewById(R.id.back_btn));
        assertTrue(position.get().isFinishing());
        // Leaving through back must also close the play session on the server side, seen as the
        // open session list draining to empty.
        waitFor("the play session closed", () -> openSessions().isEmpty());
    }

    @Test
    public void leavingBeforeTheLiveOpensClosesItsPlaySession() {
        ActivityController<CameraPositionActivity> position = openJardinsPosition();
        waitFor("the open request", () -> lastCall("play/openPlaySession") != null);
        // Pausing and stopping the screen while the open request may still be in flight must still
        // end with the session closed.
        position.pause().stop();
        waitFor("the play session closed", () -> openSessions().isEmpty());
    }

    @Test
    public void theWizardsLastStepMovesTheNewCameraAndSavesItsHome() {
        ActivityController<MainMenuActivity> menu = openCameraList();
        tap(menu.get().findViewById(R.id.b_camera_new));
        ActivityController<CameraInstallationActivity> wizard = waitForStart(CameraInstallationActivity.class);
        View next = wizard.get().findViewById(R.id.green_btn);
        View other = wizard.get().findViewById(R.id.blue_btn);
        TextView edit = wizard.get().findViewById(R.id.name_edit);
        // Each green tap moves the wizard one step; the same name field takes the serial and then
        // the camera name, so setText comes between taps.
        tap(next);
        edit.setText("CAM0004");
        tap(next);
        edit.setText("Salon");
        tap(next);
        // The blue button showing marks the pet question; the next three green taps move past it.
        waitFor("the pet question", other::isShown);
        tap(next);
        tap(next);
        tap(next);
        String no = wizard.get().getString(R.string.btn_common_no);
        // The blue button's label turning into the common No string marks the network question;
        // contentEquals compares the text whatever CharSequence getText returns.
        waitFor("the network question", () -> no.contentEquals(((TextView) other).getText()));
        // Answers No, moves on, and taps the blue button once more, which opens the position
        // screen.
        tap(other);
        tap(next);
        tap(other);
        ActivityController<CameraPositionActivity> position = waitForStart(CameraPositionActivity.class);
        waitFor("the settings request", () -> lastCall("ArcFct/CameraGetSettings") != null);
        assertTrue(lastCall("ArcFct/CameraGetSettings").contains("cameraId=CAM0004"));
        waitStreaming("104");
        View save = position.get().findViewById(R.id.yes_btn);
        waitFor("the live", save::isEnabled);

        View left = position.get().findViewById(R.id.move_left);
        // A down, a 4-pixel slide right and an up on the left arrow give two PTZ commands and one
        // step left, so the position goes from 0,0 to -1,0.
        touch(left, MotionEvent.ACTION_DOWN, 10, 10);
        touch(left, MotionEvent.ACTION_MOVE, 14, 10);
        touch(left, MotionEvent.ACTION_UP, 14, 10);
        Camera installed = CameraServers.camera("CAM0004");
        waitFor("the move", () -> installed.getPtzCommands().size() == 2);
        assertEquals("-1,0", installed.getPosition());
        tap(save);
        // Saving sends the current position as the home preset and shows the saved-position toast.
        waitFor("the home position saved", () -> installed.getHomePreset().equals("-1,0"));
        assertEquals(position.get().getString(R.string.save_repos_position), ShadowToast.getTextOfLatestToast());
        // later(2) lets the screen's delayed finish run before isFinishing is checked.
        later(2);
        assertTrue(position.get().isFinishing());
        // Pauses and stops the finishing screen so its teardown runs before the sessions are
        // checked.
        position.pause().stop();
        waitFor("the play session closed", () -> openSessions().isEmpty());
    }

    /** Opens the position screen from Jardin's (CAM0002) settings in the camera list. */
    private static ActivityController<CameraPositionActivity> openJardinsPosition() {
        ActivityController<MainMenuActivity> menu = openCameraList();
        RecyclerView cameras = menu.get().findViewById(R.id.camera_list_view);
        // All three cameras must be in the adapter before scrolling, otherwise position 1 may not
        // exist yet.
        waitFor("the cameras", () -> cameras.getAdapter() != null && cameras.getAdapter().getItemCount() == 3);
        // Scrolling brings Jardin's row into view so it is bound and can be found among the list's
        // children.
        cameras.scrollToPosition(1);
        waitFor("Jardin's row", () -> tagged(cameras, R.id.configure_btn, "CAM0002") != null);
        tap(tagged(cameras, R.id.configure_btn, "CAM0002"));
        // The position button can exist yet be hidden, so both null and isShown are checked.
        waitFor("the camera's settings", () -> menu.get().findViewById(R.id.position_btn) != null && menu.get().findViewById(R.id.position_btn).isShown());
        tap(menu.get().findViewById(R.id.position_btn));
        return waitForStart(CameraPositionActivity.class);
    }

    /** Logs in and opens the video contract's camera settings list (its page's quick launch). */
    private static ActivityController<MainMenuActivity> openCameraList() {
        ActivityController<MainMenuActivity> menu = openVideoContract(R.id.quick_launch_configure_camera_layout);
        // Both the new camera button and the account's camera names must be present before callers
        // use the list.
        waitFor("the camera list", () -> menu.get().findViewById(R.id.b_camera_new) != null
                && AccountParameters.getInstance().getCameraNames("30010005") != null);
        return menu;
    }

    /**
     * Searches only the list's attached children for a view with this id whose tag equals the
     * serial; returns null while the row is not bound, which callers turn into a wait.
     */
    private static View tagged(RecyclerView list, int id, String tag) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null && tag.equals(v.getTag())) {
                return v;
            }
        }
        return null;
    }
}
