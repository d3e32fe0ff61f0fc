package com.taltatix.eclients.testing;

import static com.taltatix.eclients.testing.AppDriver.*;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sytatix.VideoPlayerActivity;
import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.host.CameraServers;
import com.taltatix.eclients.host.CameraServers.PlaySession;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The live player as a user reaches it: login, the video contract's page, its live list, a camera's play button;
 * then touches on the player's views, the camera picker, and what the camera servers' stand-in saw.
 */
public final class PlayerSteps {

    /** The video contract; its cameras are CAM0001 (Entrée, PTZ), CAM0002 (Jardin), CAM0003 (Garage, offline). */
    private static final String VIDEO_CONTRACT = "30010005";

    public static ActivityController<MainMenuActivity> menu;

    private PlayerSteps() { }

    /** Logs in and opens the video contract's live list. */
    public static RecyclerView openLiveList() {
        openVideoContract(R.id.quick_launch_videos);
        RecyclerView list = menu.get().findViewById(R.id.camera_list_view);
        waitFor("the live list", () -> list.isShown() && playButton(list, "CAM0001") != null);
        run(500);
        return list;
    }

    /** Logs in and taps this quick launch button of the video contract's page in the main menu. */
    public static ActivityController<MainMenuActivity> openVideoContract(int quickLaunch) {
        menu = loginToMainMenu();
        tap(pageOf(menu.get(), VIDEO_CONTRACT).findViewById(quickLaunch));
        return menu;
    }

    /** Taps the play button of this camera in the live list and follows the app to the player. */
    public static ActivityController<VideoPlayerActivity> play(RecyclerView list, String serial) {
        tap(playButton(list, serial));
        return waitForStart(VideoPlayerActivity.class);
    }

    /** From the login to the live of CAM0001 (Entrée) shown in the first cell. */
    public static ActivityController<VideoPlayerActivity> openLive() {
        ActivityController<VideoPlayerActivity> player = play(openLiveList(), "CAM0001");
        waitStreaming("101");
        waitFor("the live", () -> VideoPlayerActivity.recordVideo.isEnabled());
        return player;
    }

    private static View playButton(RecyclerView list, String serial) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View play = list.getChildAt(i).findViewById(R.id.play_btn);
            if (play != null && serial.equals(play.getTag())) {
                return play;
            }
        }
        return null;
    }

    /** Leaves the player by its back button and waits for its play sessions to be closed. */
    public static void leave(ActivityController<VideoPlayerActivity> player) {
        tap(player.get().findViewById(R.id.back_btn));
        waitFor("the play sessions closed", () -> openSessions().isEmpty());
    }

    /** Runs the main looper's clock forward (the app's timers on it fire), then lets their requests finish. */
    public static void later(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        run(300);
    }

    /** A short tap on a camera cell (it selects the cell). */
    public static void tapCell(View cell) {
        touch(cell, MotionEvent.ACTION_DOWN, 100, 10);
        touch(cell, MotionEvent.ACTION_UP, 100, 10);
        run(300);
    }

    /** A horizontal swipe on a cell: towards the left shows the next camera, towards the right the previous one. */
    public static void swipe(View cell, boolean towardsLeft) {
        touch(cell, MotionEvent.ACTION_DOWN, towardsLeft ? 300 : 100, 10);
        touch(cell, MotionEvent.ACTION_UP, towardsLeft ? 100 : 300, 10);
    }

    /** In the camera picker the add button opens: ticks this camera and taps Ajouter. */
    public static void pick(String cameraName) {
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = picker.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (cameraName.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        tap(picker.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** The names the camera picker offers. */
    public static String pickerNames() {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < items.getCount(); i++) {
            names.append(i == 0 ? "" : ",").append(items.getItemAtPosition(i));
        }
        return names.toString();
    }

    /**
     * A cell held, dragged and let go: the long press the cell starts the drag with, then the drag events the
     * window gives the header (Robolectric has no drag and drop), dropped on it or elsewhere.
     */
    public static void drag(View cell, View header, boolean dropOnHeader) {
        cell.performLongClick();
        header.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, cell));
        if (dropOnHeader) {
            header.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, cell));
        }
        header.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, cell));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DragEvent dragEvent(int action, View cell) {
        for (Method obtain : DragEvent.class.getMethods()) {
            if (obtain.getName().equals("obtain") && obtain.getParameterCount() == 12) {
                try {
                    return (DragEvent) obtain.invoke(null, action, 1f, 1f, 0f, 0f, 0, cell, null, null, null, null, false);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("DragEvent.obtain");
    }

    /** The open play sessions of the camera servers' stand-in. */
    public static List<PlaySession> openSessions() {
        List<PlaySession> sessions = CameraServers.playSessions();
        sessions.removeIf(s -> !s.isOpen());
        return sessions;
    }

    /** The open play session of this camera id, or null. */
    public static PlaySession session(String cameraId) {
        for (PlaySession s : openSessions()) {
            if (s.getCameraId().equals(cameraId)) {
                return s;
            }
        }
        return null;
    }

    /** Waits until this camera's open play session streams on a video websocket. */
    public static PlaySession waitStreaming(String cameraId) {
        waitFor("the stream of camera " + cameraId, () -> session(cameraId) != null && session(cameraId).getPacketsSent() > 3);
        return session(cameraId);
    }

    /** How many requests the camera servers got whose path ends with this operation, e.g. "play/KeepSession". */
    public static int calls(String operation) {
        int n = 0;
        for (String r : CameraServers.requests()) {
            if (r.split("\\?")[0].split(" ")[1].endsWith("/" + operation)) {
                n++;
            }
        }
        return n;
    }

    /** The last request with this operation ("METHOD host/path?query body"), or null. */
    public static String lastCall(String operation) {
        String last = null;
        for (String r : CameraServers.requests()) {
            if (r.split("\\?")[0].split(" ")[1].endsWith("/" + operation)) {
                last = r;
            }
        }
        return last;
    }

    /** The text of a cell's offline label, if shown. */
    public static String shownText(TextView view) {
        return view.isShown() ? view.getText().toString() : null;
    }

    /** The dialog shown last, which must be showing. */
    public static Dialog dialog() {
        Dialog shown = shownDialog();
        assertNotNull(shown);
        return shown;
    }
}
