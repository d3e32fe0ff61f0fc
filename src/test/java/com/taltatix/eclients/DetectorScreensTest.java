/*
 * Robolectric tests that open the detector screens of a camera through AppDriver and CameraSteps,
 * act on them, and check both the screens and what CameraServers holds. CameraServers keeps the
 * detectors per camera serial, records each request URL, and serves queued replies and failures.
 * Each test starts from openDetectors or openDetectorSettings with a camera index, or a camera and
 * a detector index. It then follows each screen into the next with waitForStart, or with started
 * when only the intent is needed. Error cases queue a reply with replyNext, or a failure with
 * failNext, before the action that sends the request.
 */
package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static com.taltatix.eclients.testing.CameraSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.dorrodor.R;
import com.dorrodor.detector.AddDetectorActivity;
import com.dorrodor.detector.ArmDetectorSettingsActivity;
import com.dorrodor.detector.ChangeNameDetectorActivity;
import com.dorrodor.detector.DetectorSettingsActivity;
import com.dorrodor.detector.ListDetectorsCanBeInstalledActivity;
import com.dorrodor.detector.MyDetectorsActivity;
import com.dorrodor.detector.TemporisationDetectorActivity;
import com.taltatix.eclients.host.CameraServers;
import com.taltatix.eclients.host.CameraServers.Detector;
import com.taltatix.eclients.testing.AppRule;
import com.valdatix.camera.entity.CameraPar;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The detectors of a camera (com.dorrodor.detector), from the camera list's settings link, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DetectorScreensTest {

    @Rule
    public final AppRule rule = new AppRule();

    @Test
    public void installedDetectorsAreListedAndOpenTheirSettings() {
        // Camera 0 holds three detectors whose serials follow the row index, so row 0 shows
        // "SN:DET0201" and row 2 shows "SN:DET0203".
        MyDetectorsActivity detectors = openDetectors(0).get();
        String[] names = {"Salon", "Porte d'entrée", "Télécommande"};
        for (int i = 0; i < 3; i++) {
            View row = row(detectors, R.id.detectors_lv, i);
            assertEquals(names[i], text(row, R.id.detectorName));
            assertEquals("SN:DET020" + (i + 1), text(row, R.id.detectorSerialNumber));
            ImageView picture = row.findViewById(R.id.detectorImage);
            // Pictures load after the rows are drawn, so each row waits until its ImageView has a
            // drawable.
            waitFor("the detector's picture", () -> picture.getDrawable() != null);
        }
        // The settings link of row 1 opens the second detector, so the bundle carries DET0202.
        tap(row(detectors, R.id.detectors_lv, 1).findViewById(R.id.settings));
        Intent settings = started(DetectorSettingsActivity.class);
        Bundle bundle = settings.getBundleExtra("bundle");
        assertEquals("DET0202", bundle.getString("serialNumber"));
        // The detector's key "serialNumber" and the camera's key "SerialNumber" differ only by
        // case, and both are read back from the same bundle.
        assertEquals("CAM0001", bundle.getString("SerialNumber"));
        assertEquals("15s", bundle.getString("defautEntryTime"));
        // The list screen finishes once it opens the settings screen.
        assertTrue(detectors.isFinishing());
    }

    @Test
    public void theTappedDetectorTypesAreAddedAndListed() {
        tap(openDetectors(0).get().findViewById(R.id.add_detector_tv));
        ListDetectorsCanBeInstalledActivity types = waitForStart(ListDetectorsCanBeInstalledActivity.class).get();
        // Picks type position 2; the add screen then shows that type's description from
        // CameraServers.detectorTypes.
        tapRow(types, 2);
        AddDetectorActivity add = waitForStart(AddDetectorActivity.class).get();
        assertEquals(CameraServers.detectorTypes().get(2).getDescription(), text(add, R.id.description_tv));
        // "Add more" closes only the add screen, leaving the types list open for a second pick.
        tap(add.findViewById(R.id.add_more_btn));
        waitFor("the add screen to close", add::isFinishing);

        tapRow(types, 3);
        add = waitForStart(AddDetectorActivity.class).get();
        // "Finish" opens the detector list and also ends the types screen below it.
        tap(add.findViewById(R.id.finish_btn));
        MyDetectorsActivity list = waitForStart(MyDetectorsActivity.class).get();
        assertTrue(types.isFinishing());
        // The list grows from 3 to 5 detectors. The first addition (type position 2, "Détecteur de
        // fumée") lands at index 3.
        assertEquals("Détecteur de fumée", text(row(list, R.id.detectors_lv, 3), R.id.detectorName));
        assertEquals(5, ((ListView) list.findViewById(R.id.detectors_lv)).getAdapter().getCount());
        List<Detector> installed = CameraServers.detectors("CAM0001");
        // Stored type ids are the picked position plus one: position 2 gives "3", and position 3
        // gives "4".
        assertEquals("3", installed.get(3).getTypeId());
        assertEquals("4", installed.get(4).getTypeId());
        // One FinishAddCaptorProcess request is sent for each of the two additions.
        assertEquals(2, CameraServers.requests().stream().filter(r -> r.contains("Panel/FinishAddCaptorProcess")).count());
    }

    @Test
    public void theListsLastRowGoesBackToTheCamerasSettings() {
        tap(openDetectors(0).get().findViewById(R.id.add_detector_tv));
        ListDetectorsCanBeInstalledActivity types = waitForStart(ListDetectorsCanBeInstalledActivity.class).get();
        row(types, R.id.detectors_lv, 0);
        int last = ((ListView) types.findViewById(R.id.detectors_lv)).getAdapter().getCount() - 1;
        // The last row of the types list is the skip-step button rather than a detector type.
        assertEquals(types.getString(R.string.cammod_skip_step), text(row(types, R.id.detectors_lv, last), R.id.finish_btn));
        // Skipping returns to the detector list unchanged, still three detectors starting with
        // "Salon", and finishes the types screen.
        tapRow(types, last);
        MyDetectorsActivity settings = waitForStart(MyDetectorsActivity.class).get();
        assertEquals("Salon", text(row(settings, R.id.detectors_lv, 0), R.id.detectorName));
        assertEquals(3, ((ListView) settings.findViewById(R.id.detectors_lv)).getAdapter().getCount());
        assertTrue(types.isFinishing());
    }

    /**
     * Clicks the list item with the row view from AppDriver.row, passing the position as both the
     * position and the id.
     */
    private static void tapRow(ListDetectorsCanBeInstalledActivity types, int position) {
        ListView list = types.findViewById(R.id.detectors_lv);
        View row = row(types, R.id.detectors_lv, position);
        list.performItemClick(row, position, position);
    }

    @Test
    public void settingsShowTheArmAndDelayRowsOnlyForDetectorsThatArm() {
        // Detector 0 ("Salon", operational) shows both the arm row and the delay row.
        DetectorSettingsActivity motion = openDetectorSettings(0, 0).get();
        assertEquals("Salon", text(motion, R.id.detectorName));
        assertEquals("Opérationnel", text(motion, R.id.status_detector));
        assertTrue(motion.findViewById(R.id.armLayout).isShown());
        assertTrue(motion.findViewById(R.id.delayLayout).isShown());
        // Detector 2 ("Télécommande", low battery) hides the arm row, the delay row and the
        // separator between them.
        DetectorSettingsActivity remote = openDetectorSettings(0, 2).get();
        assertEquals("Pile faible", text(remote, R.id.status_detector));
        assertFalse(remote.findViewById(R.id.armLayout).isShown());
        assertFalse(remote.findViewById(R.id.delayLayout).isShown());
        assertFalse(remote.findViewById(R.id.SplitLine_hor7).isShown());
    }

    @Test
    public void deleteHasItsThreeAnswers() {
        ActivityController<DetectorSettingsActivity> settings = openDetectorSettings(0, 0);
        // Keeps the launch intent, so that the same detector can be opened again after it has been
        // deleted.
        Intent sameDetector = settings.getIntent();
        // First answer: success. The list intent carries isFromDeleteCaptor "true", and the
        // rebuilt list starts at "Porte d'entrée" with two rows.
        Intent list = delete(settings.get(), R.string.success_delete_detector);
        assertEquals("true", list.getBundleExtra("bundle").getString("isFromDeleteCaptor"));
        MyDetectorsActivity refreshed = Robolectric.buildActivity(MyDetectorsActivity.class, list).setup().get();
        assertEquals("Porte d'entrée", text(row(refreshed, R.id.detectors_lv, 0), R.id.detectorName));
        assertEquals(2, ((ListView) refreshed.findViewById(R.id.detectors_lv)).getAdapter().getCount());
        assertNull(CameraServers.detector("CAM0001", "DET0201"));

        // Second answer: the same detector, now gone, gets the detector-not-exist toast, and the
        // list intent has no deletion flag.
        list = delete(Robolectric.buildActivity(DetectorSettingsActivity.class, sameDetector).setup().get(),
                R.string.error_detector_not_exist);
        assertNull(list.getBundleExtra("bundle").getString("isFromDeleteCaptor"));

        CameraPar camera = new CameraPar();
        camera.setCameraSerialNumber("CAM9999");
        // Copies the bundle and swaps "myCamera" for one with serial CAM9999, so only the camera
        // is unknown in the third case.
        Bundle bundle = new Bundle(sameDetector.getBundleExtra("bundle"));
        bundle.putParcelable("myCamera", camera);
        Intent unknownCamera = new Intent(sameDetector).putExtra("bundle", bundle);
        delete(Robolectric.buildActivity(DetectorSettingsActivity.class, unknownCamera).setup().get(),
                R.string.error_camera_not_exist);
        // The two failed deletions left the remaining two detectors untouched.
        assertEquals(2, CameraServers.detectors("CAM0001").size());
    }

    @Test
    public void aDeleteConfirmedOnceBackOnlineIsSent() {
        Intent salon = openDetectorSettings(0, 0).getIntent();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saves the online network info before going offline, so that the shadow can restore it
        // afterwards.
        NetworkInfo online = cm.getActiveNetworkInfo();
        goOffline();
        // The settings screen is built while offline, and the network returns before delete is
        // tapped; the request then goes through.
        DetectorSettingsActivity settings = Robolectric.buildActivity(DetectorSettingsActivity.class, salon).setup().get();
        shadowOf(cm).setActiveNetworkInfo(online);
        delete(settings, R.string.success_delete_detector);
        assertNull(CameraServers.detector("CAM0001", "DET0201"));
    }

    /** Deletes through the confirmation dialog; returns the list screen's intent that follows. */
    private static Intent delete(DetectorSettingsActivity settings, int toast) {
        // Taps delete, then the confirm button of the latest dialog.
        tap(settings.findViewById(R.id.delete_btn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitForToast(toast);
        // started returns the intent of the next MyDetectorsActivity launch; tests that need the
        // screen build it from this intent themselves.
        Intent list = started(MyDetectorsActivity.class);
        assertTrue(settings.isFinishing());
        return list;
    }

    @Test
    public void renameSendsThePickedNameAndShowsTheReloadedSettings() {
        tap(openDetectorSettings(0, 1).get().findViewById(R.id.change_name_btn));
        ChangeNameDetectorActivity rename = waitForStart(ChangeNameDetectorActivity.class).get();
        assertEquals("Porte d'entrée", text(rename, R.id.detectorName));
        // Picks the usual name at index 2 ("Garage"). The name field shows it before anything is
        // sent.
        View garage = row(rename, R.id.usualNamesLayout, 2);
        ((GridView) rename.findViewById(R.id.usualNamesLayout)).performItemClick(garage, 2, 2);
        assertEquals("Garage", text(rename, R.id.detectorName));
        // Change sends the name and reopens DetectorSettingsActivity, which shows the reloaded
        // name; the server's DET0202 is renamed as well.
        tap(rename.findViewById(R.id.change_btn));
        DetectorSettingsActivity settings = waitForStart(DetectorSettingsActivity.class).get();
        assertEquals("Garage", text(settings, R.id.detectorName));
        assertEquals("Garage", CameraServers.detector("CAM0001", "DET0202").getName());
        assertTrue(rename.isFinishing());
    }

    @Test
    public void armSettingsListThePartialZoneOnlyAndSwitchIt() {
        tap(openDetectorSettings(0, 1).get().findViewById(R.id.arm_btn));
        ArmDetectorSettingsActivity arm = waitForStart(ArmDetectorSettingsActivity.class).get();
        View zone = row(arm, R.id.zones_lv, 0);
        // Exactly one zone is listed for this detector, the partial one, and it starts switched
        // on.
        assertEquals(1, ((ListView) arm.findViewById(R.id.zones_lv)).getAdapter().getCount());
        assertEquals("Surveillance Partielle", text(zone, R.id.mode_name));
        ToggleButton toggle = zone.findViewById(R.id.mode_toggle);
        assertTrue(toggle.isChecked());
        tap(toggle);
        waitForToast(R.string.success_set_zone);
        Detector door = CameraServers.detector("CAM0001", "DET0202");
        // Switching it off turns zone "2" off on the server while zone "1" stays active, so the
        // listed partial zone is zone "2".
        assertFalse(door.isZoneActive("2"));
        assertTrue(door.isZoneActive("1"));

        // A JSON error reply gives the zone-not-exist toast and leaves zone "2" off.
        CameraServers.replyNext("Panel/SetListZoneFromCamera", "{\"error\":\"No such zone for this ID\"}");
        tap(toggle);
        waitForToast(R.string.error_zone_not_exist);
        assertFalse(door.isZoneActive("2"));

        // a reply that is not JSON leaves the zone on in the list; the list drawn again sends nothing
        CameraServers.replyNext("Panel/SetListZoneFromCamera", "Service indisponible");
        tap(toggle);
        waitForToast(R.string.error_getting_result);
        // Counts the zone requests before redrawing. notifyDataSetChanged rebinds the rows, and
        // run(500) lets any send happen, so an equal count means the rebind sent nothing.
        long sent = CameraServers.requests().stream().filter(r -> r.contains("SetListZoneFromCamera")).count();
        ((BaseAdapter) ((ListView) arm.findViewById(R.id.zones_lv)).getAdapter()).notifyDataSetChanged();
        run(500);
        assertEquals(sent, CameraServers.requests().stream().filter(r -> r.contains("SetListZoneFromCamera")).count());
    }

    @Test
    public void aZoneReplyThatIsNotJsonShowsTheError() {
        DetectorSettingsActivity settings = openDetectorSettings(0, 1).get();
        // Two non-JSON replies are queued, so that a second zone fetch also gets text that is not
        // JSON.
        CameraServers.replyNext("Panel/GetListZoneFromCamera", "Service indisponible");
        CameraServers.replyNext("Panel/GetListZoneFromCamera", "Service indisponible");
        tap(settings.findViewById(R.id.arm_btn));
        ArmDetectorSettingsActivity arm = waitForStart(ArmDetectorSettingsActivity.class).get();
        assertEquals(arm.getString(R.string.error_getting_result), waitForAlert());
        // After the error alert, the zone list has no adapter at all.
        assertNull(((ListView) arm.findViewById(R.id.zones_lv)).getAdapter());
    }

    @Test
    public void entryDelayReadsThirtySecondsAndSendsTheNewDelay() {
        tap(openDetectorSettings(0, 0).get().findViewById(R.id.temporisation_btn));
        TemporisationDetectorActivity delay = waitForStart(TemporisationDetectorActivity.class).get();
        SeekBar seekBar = delay.findViewById(R.id.seekbar);
        // The seek bar reaches 30 only once the detector's delay has been read, so the test waits
        // for it.
        waitFor("the delay", () -> seekBar.getProgress() == 30);
        assertEquals("30s", text(delay, R.id.progress_value));
        // The label follows the bar as seconds plus "s", for example 45 gives "45s".
        seekBar.setProgress(45);
        assertEquals("45s", text(delay, R.id.progress_value));
        tap(delay.findViewById(R.id.confirm_btn));
        waitFor("the delay screen to close", delay::isFinishing);
        // Confirming stores the one value as both the entry time and the exit time of DET0201.
        assertEquals("45s", CameraServers.detector("CAM0001", "DET0201").getEntryTime());
        assertEquals("45s", CameraServers.detector("CAM0001", "DET0201").getExitTime());
    }

    @Test
    public void aFailedFetchShowsTheErrorAndNotAnOlderList() {
        // Loads camera 0's list first, so that an earlier list exists when camera 1's fetch fails.
        row(openDetectors(0).get(), R.id.detectors_lv, 2);
        // Three failures are queued for camera 1's fetch. The screen then shows the error alert,
        // and no adapter rather than camera 0's rows.
        CameraServers.failNext("Panel/GetListCaptorInstalled", 3);
        MyDetectorsActivity failed = openDetectors(1).get();
        assertEquals(failed.getString(R.string.error_getting_result), waitForAlert());
        assertNull(((ListView) failed.findViewById(R.id.detectors_lv)).getAdapter());
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));

        // A single failure with status 408 gives the same error and again no list.
        CameraServers.failNext("Panel/GetListCaptorInstalled", 1, 408);
        MyDetectorsActivity timedOut = openDetectors(1).get();
        assertEquals(failed.getString(R.string.error_getting_result), waitForAlert());
        assertNull(((ListView) timedOut.findViewById(R.id.detectors_lv)).getAdapter());
    }

    @Test
    public void aFailedFetchOfTheTypesIsRetriedAtTheListsUrl() {
        tap(openDetectors(0).get().findViewById(R.id.add_detector_tv));
        // Three failures are queued for the types fetch before the screen starts, yet the list
        // still loads.
        CameraServers.failNext("Panel/GetListCaptorCanBeInstalled", 3);
        ListDetectorsCanBeInstalledActivity types = waitForStart(ListDetectorsCanBeInstalledActivity.class).get();
        assertEquals("Détecteur de fumée", text(row(types, R.id.detectors_lv, 2), R.id.detectorName));
        List<String> fetches = CameraServers.requests().stream()
                .filter(r -> r.contains("GetListCaptorCanBeInstalled")).collect(Collectors.toList());
        // Six requests are recorded, all with one identical URL.
        assertEquals(6, fetches.size());
        assertEquals(1, fetches.stream().distinct().count());
    }
}
