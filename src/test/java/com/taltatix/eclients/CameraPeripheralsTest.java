/*
 * Reaches the master camera's accessories from the first row of the site's camera list. From there
 * each test opens one accessory's settings or AddCameraPeripheralActivity, then checks the
 * requests BackendStandIn records and the contract it keeps. accessories sets the menu field that
 * settings and the back presses use, so it runs first in each test.
 */
package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static com.taltatix.eclients.testing.SiteCameraSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.taltatix.eclients.activities.AddCameraPeripheralActivity;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.fragments.CamPeriphConfigurationFragment;
import com.taltatix.eclients.fragments.CameraListFragment;
import com.taltatix.eclients.fragments.CameraPeripheralsListFragment;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.testing.AppRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The accessories of the master camera: their list, their settings, deleting one, pairing a new one. */
@RunWith(RobolectricTestRunner.class)
public class CameraPeripheralsTest {

    @Rule
    public final AppRule rule = new AppRule();

    private MainMenuActivity menu;

    /** The accessories of the master camera, from its row in the camera list. */
    private CameraPeripheralsListFragment accessories() {
        menu = openAtelier(R.id.quick_launch_configure_camera_layout);
        RecyclerView cameras = rows(waitForSection(menu, CameraListFragment.class).getView(), R.id.camera_list_view, 3);
        tap(row(cameras, 0).findViewById(R.id.peripheral_btn));
        return waitForSection(menu, CameraPeripheralsListFragment.class);
    }

    /**
     * Opens the settings of the accessory in that row. It depends on menu having been set by
     * accessories.
     */
    private View settings(RecyclerView list, int row) {
        tap(row(list, row).findViewById(R.id.item_layout));
        return waitForSection(menu, CamPeriphConfigurationFragment.class).getView();
    }

    @Test
    public void theMasterCamerasAccessoriesAreListed() throws Exception {
        RecyclerView list = rows(accessories().getView(), R.id.cam_periph_list_view, 3);
        // The list is loaded by GetCameraPeripherals for the master camera's serial, CAM0001.
        assertEquals("CAM0001", BackendStandIn.lastRequest("GetCameraPeripherals").getString("serialCamera"));
        assertEquals("Salon", text(row(list, 0), R.id.tv_label));
        assertEquals("N° de série : DET0202", text(row(list, 1), R.id.tv_serial));
        assertEquals("Télécommande de Jean", text(row(list, 2), R.id.tv_label));
        // The settings screen puts the row's label in its name field.
        assertEquals("Salon", text(settings(list, 0), R.id.name_edit));
    }

    @Test
    public void anAccessorysSettingsAreSavedAndOneIsDeleted() throws Exception {
        View screen = settings(rows(accessories().getView(), R.id.cam_periph_list_view, 3), 0);
        assertEquals("Cet accessoire (détecteur de mouvement) est associé à votre caméra.", text(screen, R.id.periph_label_desc));
        EditText name = screen.findViewById(R.id.name_edit);
        name.setText("Salon bas");
        // The IME send action on the name field saves at once, without a button.
        name.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitForCalls("SetCameraPeripheralSettings", 1);
        assertEquals("Les paramètres de l'accessoire ont été enregistrés.", answer());
        // The seekbar at 37 is saved as 35 seconds. It is sent as both entry and exit delay, and
        // the screen then shows 35s.
        tap(screen.findViewById(R.id.tempo_btn));
        ((SeekBar) screen.findViewById(R.id.seekbar)).setProgress(37);
        tap(screen.findViewById(R.id.green_btn));
        waitForCalls("SetCameraPeripheralSettings", 2);
        answer();
        // Going through the zone choice sends zone 1, which is shown as Partielle.
        tap(screen.findViewById(R.id.zone_btn));
        tap(screen.findViewById(R.id.green_btn));
        waitForCalls("SetCameraPeripheralSettings", 3);
        answer();
        // The third save still carries the name and delays set earlier, so each save sends every
        // setting, not only the one just changed.
        JSONObject sent = BackendStandIn.lastRequest("SetCameraPeripheralSettings");
        assertEquals("DET0201", sent.getString("serialPeripheral"));
        assertEquals("Salon bas", sent.getString("labelPeripheral"));
        assertEquals(35, sent.getInt("entryDelay"));
        assertEquals(35, sent.getInt("exitDelay"));
        assertEquals(1, sent.getInt("zone"));
        assertEquals("35s", text(screen, R.id.tempo_display));
        assertEquals("Partielle", text(screen, R.id.zone_display));

        // Back returns to the list. Row 2, the remote, shows only its name setting, with no delay
        // or zone.
        menu.onBackPressed();
        screen = settings(rows(waitForSection(menu, CameraPeripheralsListFragment.class).getView(), R.id.cam_periph_list_view, 3), 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.name_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tempo_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.zone_layout).getVisibility());
        // Delete first asks for confirmation, then sends DeleteCameraPeripheral with the remote's
        // serial. The list then comes back with two rows.
        tap(screen.findViewById(R.id.delete_btn));
        assertEquals("Voulez-vous vraiment supprimer cet accessoire ?", answer());
        waitForCalls("DeleteCameraPeripheral", 1);
        assertEquals("L'accessoire a été supprimé.", answer());
        assertEquals("RC0001A2", BackendStandIn.lastRequest("DeleteCameraPeripheral").getString("serialPeripheral"));
        rows(waitForSection(menu, CameraPeripheralsListFragment.class).getView(), R.id.cam_periph_list_view, 2);
    }

    /**
     * The screen is recreated after the save is sent but before its answer. settle lets the answer
     * come back to the new screen, and the request still carries the new name.
     */
    @Test
    public void aSaveThatAnswersOnceTheScreenIsTurnedIsKeptByTheServerAlone() throws Exception {
        View screen = settings(rows(accessories().getView(), R.id.cam_periph_list_view, 3), 0);
        EditText name = screen.findViewById(R.id.name_edit);
        name.setText("Salon bas");
        name.onEditorAction(EditorInfo.IME_ACTION_SEND);
        menu.recreate();
        waitForCalls("SetCameraPeripheralSettings", 1);
        settle();
        assertEquals("Salon bas", BackendStandIn.lastRequest("SetCameraPeripheralSettings").getString("labelPeripheral"));
    }

    /**
     * Only three accessory types are offered. Choosing the remote shows its name and instructions
     * and sends SetCameraPeripheralProcess with start; OK sends stop and closes the screen.
     */
    @Test
    public void onlyTheSitesAuthorisedTypesArePairedFromTheirOwnInstructions() throws Exception {
        tap(accessories().getView().findViewById(R.id.b_cam_peripheral_new));
        AddCameraPeripheralActivity add = waitForStart(AddCameraPeripheralActivity.class).get();
        Intent intent = add.getIntent();
        assertEquals(ATELIER, intent.getStringExtra("contract"));
        assertEquals("CAM0001", intent.getStringExtra("serial"));
        RecyclerView types = add.findViewById(R.id.peripherals_list_view);
        assertEquals(3, types.getAdapter().getItemCount());
        assertEquals("Détecteur d'ouverture", text(row(types, 0), R.id.tv_label));
        assertEquals("Détecteur de mouvement", text(row(types, 1), R.id.tv_label));
        assertEquals("Télécommande", text(row(types, 2), R.id.tv_label));
        tap(row(types, 2).findViewById(R.id.item_layout));
        assertEquals("Télécommande", text(add.getWindow().getDecorView(), R.id.tv_cam_peripheral_name));
        assertTrue(text(add.getWindow().getDecorView(), R.id.tv_install_desc).contains("télécommande"));
        waitForCalls("SetCameraPeripheralProcess", 1);
        assertEquals("start", BackendStandIn.lastRequest("SetCameraPeripheralProcess").getString("action"));
        tap(add.findViewById(R.id.ok_btn));
        waitFor("the screen to close", add::isFinishing);
        assertEquals("stop", BackendStandIn.lastRequest("SetCameraPeripheralProcess").getString("action"));
        // Once pairing stops, the master camera has four accessories in the contract, one more
        // than the three listed.
        assertEquals(4, BackendStandIn.contract(ATELIER).getJSONArray("peripherals").getJSONObject(0).getJSONArray("accessories").length());
    }

    /**
     * Leaving the instructions with back must stop pairing. After settle, the master camera in the
     * contract has no pairing flag set.
     */
    @Test
    public void leavingThePairingInstructionsWithBackStopsThePairing() throws Exception {
        tap(accessories().getView().findViewById(R.id.b_cam_peripheral_new));
        AddCameraPeripheralActivity add = waitForStart(AddCameraPeripheralActivity.class).get();
        tap(row(add.findViewById(R.id.peripherals_list_view), 2).findViewById(R.id.item_layout));
        waitForCalls("SetCameraPeripheralProcess", 1);
        add.onBackPressed();
        settle();
        assertFalse(BackendStandIn.contract(ATELIER).getJSONArray("peripherals").getJSONObject(0).optBoolean("pairing"));
    }
}
