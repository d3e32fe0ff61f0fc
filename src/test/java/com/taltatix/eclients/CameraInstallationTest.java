/*
 * Drives the new-camera wizard end to end under Robolectric. Each test opens the site's camera
 * list through openWizard, taps the add button and steps through the wizard with its green and
 * blue buttons, checking the screen and the requests BackendStandIn records. The wizard and its
 * controller are kept in fields, so the helpers can find views in it and a test can pause, stop
 * and restart it. The scanner tests call installScanner before openWizard, so the scan intent the
 * wizard sends has an activity to resolve to.
 */
package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static com.taltatix.eclients.testing.SiteCameraSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.sytatix.CameraPositionActivity;
import com.taltatix.eclients.activities.CameraInstallationActivity;
import com.taltatix.eclients.fragments.CameraListFragment;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.testing.AppRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The installation wizard of a new camera, started from the camera list of the video-only site. */
@RunWith(RobolectricTestRunner.class)
public class CameraInstallationTest {

    @Rule
    public final AppRule rule = new AppRule();

    /**
     * Only openWizard sets these fields. view, type, typed and error all read wizard, so each test
     * calls openWizard before using them.
     */
    private ActivityController<CameraInstallationActivity> controller;
    private CameraInstallationActivity wizard;

    /**
     * Waits for the list to show its three existing cameras before tapping add. It then checks
     * that the wizard was started for the list's own contract.
     */
    private void openWizard() {
        CameraListFragment list = waitForSection(openAtelier(R.id.quick_launch_configure_camera_layout), CameraListFragment.class);
        rows(list.getView(), R.id.camera_list_view, 3);
        tap(list.getView().findViewById(R.id.b_camera_new));
        controller = waitForStart(CameraInstallationActivity.class);
        wizard = controller.get();
        assertEquals(ATELIER, wizard.getIntent().getStringExtra("contract"));
    }

    private View view(int id) {
        return wizard.findViewById(id);
    }

    /**
     * The same name_edit field holds the serial on the serial step and the camera name on the name
     * step, so type and typed act on whichever step is showing.
     */
    private void type(String text) {
        ((EditText) view(R.id.name_edit)).setText(text);
    }

    private String typed() {
        return ((EditText) view(R.id.name_edit)).getText().toString();
    }

    /**
     * Returns null rather than text when the error layout is not visible, so a message left in a
     * hidden layout never counts as an error.
     */
    private String error() {
        return view(R.id.error_layout).getVisibility() == View.VISIBLE ? text(view(R.id.error_layout), R.id.error_text) : null;
    }

    /**
     * Registers an activity for the SCAN action in Robolectric's package manager. The filter
     * carries CATEGORY_DEFAULT because implicit activity intents are matched against that
     * category.
     */
    private void installScanner() {
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        IntentFilter scan = new IntentFilter("com.google.zxing.client.android.SCAN");
        scan.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(scanner, scan);
    }

    @Test
    public void aScannedCameraIsInstalledOnAnOpenWifiAndPositioned() throws Exception {
        installScanner();
        openWizard();
        // The first green tap leaves the opening step. next_camera on the serial step then sends
        // the scan request for a result, and the answer fed back must land in the serial field.
        tap(view(R.id.green_btn));
        tap(view(R.id.next_camera));
        ShadowActivity.IntentForResult request = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
        shadowOf(wizard).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "CAM0004").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        assertEquals("CAM0004", typed());
        tap(view(R.id.green_btn));
        type("Atelier Nord");
        tap(view(R.id.green_btn));
        // The name step's green tap is what sends ConnectCamera, carrying the scanned serial.
        waitForCalls("ConnectCamera", 1);
        assertEquals("CAM0004", BackendStandIn.lastRequest("ConnectCamera").getString("serialCamera"));
        // These taps, with the seekbar at 23, walk the settings steps up to SetCameraSettings. The
        // saved entry delay comes back as 20, not 23, and pet and zone come back as 1.
        tap(view(R.id.blue_btn));
        ((SeekBar) view(R.id.seekbar)).setProgress(23);
        tap(view(R.id.green_btn));
        tap(view(R.id.blue_btn));
        waitForCalls("SetCameraSettings", 1);
        JSONObject settings = BackendStandIn.lastRequest("SetCameraSettings");
        assertEquals("Atelier Nord", settings.getString("labelCamera"));
        assertEquals(1, settings.getInt("pet"));
        assertEquals(20, settings.getInt("entryDelay"));
        assertEquals(1, settings.getInt("zone"));
        tap(view(R.id.green_btn));
        RecyclerView networks = (RecyclerView) view(R.id.wifi_list);
        waitFor("the networks", () -> networks.getAdapter().getItemCount() == 3);
        // Row 1 needs a password, and a 7-character one is refused with the 8-to-63 message. Row 2
        // is an open network whose password field is hidden.
        tap(row(networks, 1));
        ((EditText) view(R.id.wifi_password_edit)).setText("1234567");
        tap(view(R.id.green_btn));
        assertEquals("Le mot de passe Wi-Fi doit comporter entre 8 et 63 caractères.", answer());
        tap(row(networks, 2));
        assertEquals(View.GONE, view(R.id.wifi_password_layout).getVisibility());
        tap(view(R.id.green_btn));
        waitForCalls("SetWIFI", 1);
        // After SetWIFI the green button offers the position step. Going on from there opens a
        // live session and then CameraPositionActivity for the new serial.
        assertEquals("Régler la position", ((android.widget.Button) view(R.id.green_btn)).getText().toString());
        tap(view(R.id.green_btn));
        tap(view(R.id.blue_btn));
        waitForCalls("GetLiveSession", 1);
        Bundle bundle = started(CameraPositionActivity.class).getBundleExtra("bundle");
        assertEquals("CAM0004", bundle.getString("cameraSerialNumber"));
        assertEquals("PROD", bundle.getString("currentEnvironement"));
        // The new camera is read from the contract at index 3, after the three cameras the list
        // showed. It carries the typed name as its comment and the open network's SSID.
        JSONObject camera = BackendStandIn.contract(ATELIER).getJSONArray("peripherals").getJSONObject(3);
        assertEquals("Atelier Nord", camera.getString("comment"));
        assertEquals(2, camera.getInt("connection"));
        assertEquals("Cafe-Libre", camera.getString("wifiSSID"));
    }

    @Test
    public void theSerialAndTheNameAreCheckedBeforeTheCameraIsConnected() {
        openWizard();
        // With nothing typed, the second green tap is refused on the serial step with the
        // required-field message. The name step later refuses an empty name the same way.
        tap(view(R.id.green_btn));
        tap(view(R.id.green_btn));
        assertEquals("Ce champ est obligatoire.", error());
        // Of the 47 characters typed, the serial field keeps only the first 32. Moving on to the
        // name step then clears the field.
        type("CAM0005" + "0".repeat(40));
        assertEquals(32, typed().length());
        type("CAM0005");
        tap(view(R.id.green_btn));
        assertEquals("", typed());
        tap(view(R.id.green_btn));
        assertEquals("Ce champ est obligatoire.", error());
        type("Jardin");
        tap(view(R.id.green_btn));
        // "Jardin" is already a camera on this site, so the name is refused before ConnectCamera
        // is sent.
        assertEquals("Une caméra porte déjà ce nom sur ce site.", error());
        // Names lose punctuation and non-ASCII letters but keep spaces: "Cave-Sud (n°2)!" becomes
        // "CaveSud n2". A 35-character name is cut to 20.
        type("Cave-Sud (n°2)!");
        assertEquals("CaveSud n2", typed());
        type("Cave " + "x".repeat(30));
        assertEquals(20, typed().length());
        type("Cave");
        tap(view(R.id.green_btn));
        waitForCalls("ConnectCamera", 1);
        // Connecting alone saves no settings. Three green taps through the settings steps then
        // send SetCameraSettings once.
        assertEquals(0, BackendStandIn.calls("SetCameraSettings"));
        tap(view(R.id.green_btn));
        tap(view(R.id.green_btn));
        tap(view(R.id.green_btn));
        waitForCalls("SetCameraSettings", 1);
        // The blue tap leaves the wizard on its last step, whose green button reads Terminer and
        // finishes the activity.
        tap(view(R.id.blue_btn));
        assertEquals("Terminer", ((android.widget.Button) view(R.id.green_btn)).getText().toString());
        tap(view(R.id.green_btn));
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void aSerialScannedAfterSteppingBackFromTheNameIsTheOneConnected() throws Exception {
        installScanner();
        openWizard();
        tap(view(R.id.green_btn));
        type("CAM0005");
        tap(view(R.id.green_btn));
        // Going back from the name step shows the serial step again, with CAM0005 still in the
        // field.
        wizard.onBackPressed();
        assertEquals("CAM0005", typed());
        tap(view(R.id.next_camera));
        ShadowActivity.IntentForResult request = shadowOf(wizard).getNextStartedActivityForResult();
        // The scan result arrives while the wizard is paused and stopped. It must survive the
        // restart, replace the typed serial and be what ConnectCamera sends.
        controller.pause().stop();
        shadowOf(wizard).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "CAM0004").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        controller.restart().resume();
        assertEquals("CAM0004", typed());
        tap(view(R.id.green_btn));
        type("Atelier Nord");
        tap(view(R.id.green_btn));
        waitForCalls("ConnectCamera", 1);
        assertEquals("CAM0004", BackendStandIn.lastRequest("ConnectCamera").getString("serialCamera"));
    }
}
