package com.taltatix.eclients.testing;

import static com.taltatix.eclients.testing.AppDriver.row;
import static com.taltatix.eclients.testing.AppDriver.tap;
import static com.taltatix.eclients.testing.AppDriver.waitFor;
import static com.taltatix.eclients.testing.AppDriver.waitForStart;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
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

    /** The camera list, opened with the intent of a host's screen. */
    public static ActivityController<MyCamerasActivity> openCameras() {
        return Robolectric.buildActivity(MyCamerasActivity.class,
                CameraModuleHost.intent(Robolectric.buildActivity(Activity.class).setup().get())).setup();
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

    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
