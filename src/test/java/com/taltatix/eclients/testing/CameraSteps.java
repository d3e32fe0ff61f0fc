package com.taltatix.eclients.testing;

import static com.taltatix.eclients.testing.AppDriver.tap;
import static com.taltatix.eclients.testing.AppDriver.waitFor;
import static com.taltatix.eclients.testing.AppDriver.waitForStart;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorrodor.R;
import com.dorrodor.detector.DetectorSettingsActivity;
import com.dorrodor.detector.MyDetectorsActivity;
import com.sytatix.MyCamerasActivity;
import com.taltatix.eclients.host.CameraModuleHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The camera module's screens driven as a user does, from the intent a host sends (CameraModuleHost). */
public final class CameraSteps {

    private CameraSteps() { }

    /** The camera list, opened with the host's intent. */
    public static ActivityController<MyCamerasActivity> openCameras() {
        return Robolectric.buildActivity(MyCamerasActivity.class,
                CameraModuleHost.intent(RuntimeEnvironment.getApplication())).setup();
    }

    /** The detectors of the camera of that row, through the row's settings link (ArcFct/CameraGetSettings). */
    public static ActivityController<MyDetectorsActivity> openDetectors(int cameraRow) {
        ActivityController<MyCamerasActivity> cameras = openCameras();
        tap(row(cameras.get(), R.id.cameras_lv, cameraRow).findViewById(R.id.settings));
        return waitForStart(MyDetectorsActivity.class);
    }

    /** The settings of one detector of one camera, through the list's settings link. */
    public static ActivityController<DetectorSettingsActivity> openDetectorSettings(int cameraRow, int detectorRow) {
        ActivityController<MyDetectorsActivity> detectors = openDetectors(cameraRow);
        tap(row(detectors.get(), R.id.detectors_lv, detectorRow).findViewById(R.id.settings));
        return waitForStart(DetectorSettingsActivity.class);
    }

    /** A row of a list of the screen, once the list shows it. */
    public static View row(Activity activity, int listId, int position) {
        AdapterView<?> list = activity.findViewById(listId);
        waitFor("row " + position + " of the list", () -> list.getAdapter() != null && list.getChildCount() > position);
        return list.getChildAt(position);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Waits for an alert (an AlertDialog, not a progress dialog) and returns its message. */
    public static String waitForAlert() {
        waitFor("an alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for a toast with that text. */
    public static void waitForToast(int stringId) {
        String text = RuntimeEnvironment.getApplication().getString(stringId);
        waitFor("the toast \"" + text + "\"", () -> ShadowToast.showedToast(text));
    }

    /** The next activity the app asked to start, without starting it. */
    public static Intent startedIntent() {
        Intent[] next = new Intent[1];
        waitFor("an activity start",
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
