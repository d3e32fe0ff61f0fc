/*
 * Opens a camera's settings from its row in the site's camera list and changes its settings, its
 * Wi-Fi and its position, checking what BackendStandIn receives. saved waits for the n-th
 * SetCameraSettings call and its confirmation, so each step passes the number of saves made so far
 * in the test. The menu field set by settings is used later for the refresh menu item.
 */
package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static com.taltatix.eclients.testing.SiteCameraSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.sytatix.CameraPositionActivity;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.fragments.CameraConfigurationFragment;
import com.taltatix.eclients.fragments.CameraListFragment;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.testing.AppRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A camera's settings screen: its settings, its Wi-Fi and the way to its position screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

    @Rule
    public final AppRule rule = new AppRule();

    private MainMenuActivity menu;

    /** From the camera list, the settings of the camera in that row. */
    private View settings(int row) {
        menu = openAtelier(R.id.quick_launch_configure_camera_layout);
        RecyclerView cameras = rows(waitForSection(menu, CameraListFragment.class).getView(), R.id.camera_list_view, 3);
        tap(row(cameras, row).findViewById(R.id.configure_btn));
        return waitForSection(menu, CameraConfigurationFragment.class).getView();
    }

    /**
     * n counts every SetCameraSettings call so far, so passing the next number waits for exactly
     * the save the last tap caused. The confirmation text is checked before the request is
     * returned.
     */
    private static JSONObject saved(int n) {
        waitForCalls("SetCameraSettings", n);
        assertEquals("Les paramètres de la caméra ont été enregistrés.", answer());
        return BackendStandIn.lastRequest("SetCameraSettings");
    }

    @Test
    public void eachSettingIsSavedAndComesBackOnReload() throws Exception {
        View screen = settings(1);
        EditText name = screen.findViewById(R.id.camera_name_edit);
        assertEquals("Jardin", name.getText().toString());
        // The name loses its hyphen and exclamation mark before saving: "Jardin-Sud!" is sent as
        // "JardinSud".
        name.setText("Jardin-Sud!");
        name.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("JardinSud", saved(1).getString("labelCamera"));
        // One tap on the pet switch saves pet 0, which the reload shows as Non.
        tap(screen.findViewById(R.id.pet_switch));
        assertEquals(0, saved(2).getInt("pet"));
        // The seekbar at 23 is saved as 20 seconds, for both entry and exit delay.
        tap(screen.findViewById(R.id.tempo_btn));
        ((SeekBar) screen.findViewById(R.id.seekbar)).setProgress(23);
        tap(screen.findViewById(R.id.green_btn));
        JSONObject delay = saved(3);
        assertEquals(20, delay.getInt("entryDelay"));
        assertEquals(20, delay.getInt("exitDelay"));
        // Ending the zone choice with blue_btn saves zone 0, shown as Totale. Ending the quality
        // choice the same way saves HD.
        tap(screen.findViewById(R.id.zone_btn));
        tap(screen.findViewById(R.id.blue_btn));
        assertEquals(0, saved(4).getInt("zone"));
        // The inverted-image setting is sent inside the first object of otherSettings, as the
        // video quality is.
        tap(screen.findViewById(R.id.inverted_switch));
        assertEquals(0, saved(5).getJSONArray("otherSettings").getJSONObject(0).getInt("invertedImage"));
        tap(screen.findViewById(R.id.quality_btn));
        tap(screen.findViewById(R.id.blue_btn));
        JSONObject last = saved(6);
        assertEquals("HD", last.getJSONArray("otherSettings").getJSONObject(0).getString("videoQuality"));
        // The last save, like the others, names the camera's serial and the site's contract.
        assertEquals("CAM0002", last.getString("serialCamera"));
        assertEquals(ATELIER, last.getString("contract"));

        // The menu refresh is checked by GetPeripherals being called once more than before. The
        // last refresh time is set to 0 just before the menu item is clicked.
        int loads = BackendStandIn.calls("GetPeripherals");
        AccountParameters.getInstance().setLastRefresh(0);
        shadowOf(menu).clickMenuItem(R.id.action_refresh);
        waitForCalls("GetPeripherals", loads + 1);
        // The reopened screen shows each saved value, with the inverted image shown as Désactivé.
        screen = waitForSection(menu, CameraConfigurationFragment.class).getView();
        assertEquals("JardinSud", text(screen, R.id.camera_name_edit));
        assertEquals("Non", text(screen, R.id.pet_display));
        assertEquals("20s", text(screen, R.id.tempo_display));
        assertEquals("Totale", text(screen, R.id.zone_display));
        assertEquals("Désactivé", text(screen, R.id.inverted_display));
        assertEquals("HD", text(screen, R.id.quality_display));
    }

    @Test
    public void aWiredCameraJoinsTheChosenWifiNetwork() throws Exception {
        // The first camera is on a network cable: its Wi-Fi display says so and C6T_config is
        // hidden.
        View screen = settings(0);
        assertEquals(View.GONE, screen.findViewById(R.id.C6T_config).getVisibility());
        assertEquals("Câble réseau", text(screen, R.id.wifi_display));
        tap(screen.findViewById(R.id.wifi_btn));
        RecyclerView networks = screen.findViewById(R.id.wifi_list);
        waitFor("the networks", () -> networks.getAdapter().getItemCount() == 3);
        assertEquals("Voisin-5G", text(row(networks, 1), R.id.tv_ssid));
        // Down the three rows, the signal icons go from high to low, checked by the resource each
        // image was created from.
        int[] signals = {R.drawable.ic_wifi_signal_high, R.drawable.ic_wifi_signal_medium, R.drawable.ic_wifi_signal_low};
        for (int i = 0; i < 3; i++) {
            assertEquals(signals[i], shadowOf(((ImageView) row(networks, i).findViewById(R.id.iv_signal)).getDrawable()).getCreatedFromResId());
        }
        // Joining Voisin-5G sends its SSID, the typed password and WPA2. The screen then shows
        // Wi-Fi.
        tap(row(networks, 1));
        ((EditText) screen.findViewById(R.id.wifi_password_edit)).setText("voisin-secret");
        tap(screen.findViewById(R.id.green_btn));
        waitForCalls("SetWIFI", 1);
        assertEquals("Les paramètres de la caméra ont été enregistrés.", answer());
        JSONObject sent = BackendStandIn.lastRequest("SetWIFI");
        assertEquals("CAM0001", sent.getString("serialCamera"));
        assertEquals("Voisin-5G", sent.getString("WIFIId"));
        assertEquals("voisin-secret", sent.getString("password"));
        assertEquals("WPA2", sent.getString("algorithmType"));
        assertEquals("Wi-Fi", text(screen, R.id.wifi_display));
    }

    @Test
    public void theWifiPasswordHas8To63CharactersOnSecuredNetworksOnly() {
        View screen = settings(1);
        tap(screen.findViewById(R.id.wifi_btn));
        RecyclerView networks = screen.findViewById(R.id.wifi_list);
        // A camera already on Wi-Fi first lists only the network in use. btn_change_wifi loads all
        // three, and the secured one shows a lock.
        waitFor("the network in use", () -> networks.getAdapter().getItemCount() == 1);
        assertEquals("Atelier-Box", text(row(networks, 0), R.id.tv_ssid));
        tap(screen.findViewById(R.id.btn_change_wifi));
        waitFor("all networks", () -> networks.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, row(networks, 1).findViewById(R.id.iv_lock).getVisibility());
        tap(row(networks, 1));
        EditText password = screen.findViewById(R.id.wifi_password_edit);
        // Passwords of 7 and 64 characters are both refused and no SetWIFI is sent. Exactly 8
        // characters is accepted.
        for (String refused : new String[] {"1234567", "x".repeat(64)}) {
            password.setText(refused);
            tap(screen.findViewById(R.id.green_btn));
            assertEquals("Le mot de passe Wi-Fi doit comporter entre 8 et 63 caractères.", answer());
        }
        assertEquals(0, BackendStandIn.calls("SetWIFI"));
        password.setText("12345678");
        tap(screen.findViewById(R.id.green_btn));
        waitForCalls("SetWIFI", 1);
        answer();

        // Opening Wi-Fi again reloads the list with a second GetListWIFI call.
        tap(screen.findViewById(R.id.wifi_btn));
        waitForCalls("GetListWIFI", 2);
        tap(screen.findViewById(R.id.btn_change_wifi));
        waitFor("all networks", () -> networks.getAdapter().getItemCount() == 3);
        // The open network's lock is INVISIBLE rather than GONE, and choosing it hides the
        // password field. SetWIFI then sends its SSID with no password typed.
        assertEquals(View.INVISIBLE, row(networks, 2).findViewById(R.id.iv_lock).getVisibility());
        tap(row(networks, 2));
        assertEquals(View.GONE, screen.findViewById(R.id.wifi_password_layout).getVisibility());
        tap(screen.findViewById(R.id.green_btn));
        waitForCalls("SetWIFI", 2);
        assertEquals("Les paramètres de la caméra ont été enregistrés.", answer());
        assertEquals("Cafe-Libre", BackendStandIn.lastRequest("SetWIFI").optString("WIFIId"));
    }

    /**
     * The position button first asks for a live session. It then starts CameraPositionActivity
     * with the camera's serial and the PROD environment in its bundle.
     */
    @Test
    public void thePositionScreenOpensOnALiveSessionForTheCamera() {
        View screen = settings(0);
        tap(screen.findViewById(R.id.position_btn));
        waitForCalls("GetLiveSession", 1);
        Bundle bundle = started(CameraPositionActivity.class).getBundleExtra("bundle");
        assertEquals("CAM0001", bundle.getString("cameraSerialNumber"));
        assertEquals("PROD", bundle.getString("currentEnvironement"));
    }
}
