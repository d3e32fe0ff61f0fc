package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import com.taltatix.eclients.activities.ActivateFingerprint;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.fragments.SettingsFragment;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.host.ShadowFirebaseInstanceId;
import com.taltatix.eclients.host.ShadowGeofencingClient;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.NotificationTypeEnum;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.testing.AppRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The settings section (drawer 5): push, geofencing and its radius, device name, fingerprint, reset, sounds. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public final AppRule rule = new AppRule();

    private MainMenuActivity menu;
    private View screen;
    private final AccountParameters params = AccountParameters.getInstance();

    private void openSettings() {
        if (menu == null) {
            menu = loginToMainMenu().get();
        }
        waitForContracts();
        drawer(menu, 5);
        screen = waitForSection(menu, SettingsFragment.class).getView();
    }

    private SwitchCompat view(int id) {
        return screen.findViewById(id);
    }

    /** Types into a field and presses the keyboard's action key. */
    private static void enter(EditText field, String text, int action) {
        field.setText(text);
        field.onEditorAction(action);
        run(100);
    }

    private boolean deviceHas(String key, Object value) {
        return value.equals(BackendStandIn.device(DEVICE_ID).opt(key));
    }

    @Test
    public void geofencingAfterThePermissionThenPushOffTakesItOff() {
        openSettings();
        SwitchCompat push = view(R.id.push_switch);
        SwitchCompat geofence = view(R.id.geofencing_switch);
        assertTrue(push.isChecked());
        tap(geofence);
        assertFalse(geofence.isChecked());
        answerLocationRequest(menu, true);
        assertEquals(menu.getString(R.string.geofence_info_popup_msg), waitForMessage());
        assertTrue(deviceHas("systemActivationGeolocation", true));
        assertTrue(params.acceptGeofence());
        waitFor("the fences", () -> ShadowGeofencingClient.registered().keySet()
                .equals(new java.util.HashSet<>(Arrays.asList("30010001", "30010003", "30010005"))));
        tapDialogOk();

        tap(push);
        assertFalse(geofence.isChecked());
        assertFalse(geofence.isEnabled());
        waitFor("push and geofencing off on the server",
                () -> deviceHas("accept", 0) && deviceHas("systemActivationGeolocation", false));
        assertTrue(deviceHas("pushToken", ShadowFirebaseInstanceId.token()));
        waitFor("the fences removed", () -> ShadowGeofencingClient.registered().isEmpty());
        assertFalse(params.acceptPush());
        assertFalse(params.acceptGeofence());
    }

    @Test
    public void aRefusedPushChangeRollsTheSwitchAndTheFlagBack() {
        openSettings();
        int sent = BackendStandIn.calls("setPushReceipt");
        BackendStandIn.failNext("Device", "setPushReceipt", -1);
        tap(view(R.id.push_switch));
        assertEquals(menu.getString(R.string.Device_setPushReceipt_1), waitForMessage());
        assertTrue(view(R.id.push_switch).isChecked());
        assertTrue(params.acceptPush());
        run(500);
        assertEquals(sent + 1, BackendStandIn.calls("setPushReceipt"));
    }

    @Test
    public void geofencingNeedsPushAndASiteWithTheAlertServiceOn() throws JSONException {
        menu = loginToMainMenu().get();
        params.setAcceptPush(0);
        openSettings();
        assertFalse(view(R.id.geofencing_switch).isEnabled());
        tap(view(R.id.push_switch));
        assertTrue(view(R.id.geofencing_switch).isEnabled());
        waitFor("push accepted on the server", () -> deviceHas("accept", 1));

        for (Contract c : params.getContracts().contracts()) {
            c.getJsonObject().put("batteryOnly", 1);
        }
        params.setAcceptGeofence(true);
        drawer(menu, 0);
        openSettings();
        assertEquals(View.GONE, screen.findViewById(R.id.geofence_layout).getVisibility());
        assertFalse(params.acceptGeofence());
    }

    @Test
    public void theRadiusMustBeGivenAndWithinItsBoundsAndIsAppliedOnLeaving() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        menu = loginToMainMenu().get();
        params.setAcceptGeofence(true);
        openSettings();
        EditText radius = screen.findViewById(R.id.geofencing_radius);
        assertEquals("200", radius.getText().toString());
        String[][] refused = {{"", menu.getString(R.string.geofencing_radius_empty)},
                {"99", menu.getString(R.string.geofencing_radius_range_error)},
                {"2001", menu.getString(R.string.geofencing_radius_range_error)}};
        for (String[] entry : refused) {
            enter(radius, entry[0], EditorInfo.IME_ACTION_DONE);
            assertEquals(entry[1], waitForMessage());
            tapDialogOk();
            assertEquals("200", radius.getText().toString());
            assertEquals(200, params.getGeofenceRadius());
        }
        enter(radius, "100", EditorInfo.IME_ACTION_DONE);
        assertEquals(100, params.getGeofenceRadius());
        enter(radius, "2000", EditorInfo.IME_ACTION_DONE);
        assertNull(shownDialog());
        assertEquals(2000, params.getGeofenceRadius());

        ShadowGeofencingClient.reset();
        drawer(menu, 0);
        waitFor("the fences again", () -> ShadowGeofencingClient.registered().containsKey("30010001"));
        assertTrue(ShadowGeofencingClient.registered().get("30010001").toString().contains(" 2000m"));
    }

    @Test
    public void theDeviceNameIsSentAfterItsConfirmAndAResetClearsTheIdentityAtTheNextStart() {
        openSettings();
        EditText name = screen.findViewById(R.id.device_name_edt);
        enter(name, "Téléphone pro", EditorInfo.IME_ACTION_SEND);
        assertTrue(waitForMessage().contains("Téléphone pro"));
        tapDialogOk();
        waitFor("the name on the server", () -> deviceHas("deviceLabel", "Téléphone pro"));
        waitFor("the name stored", () -> "Téléphone pro".equals(params.getDeviceName()));

        tap(screen.findViewById(R.id.reset_btn));
        waitForMessage();
        tapDialogOk();
        assertEquals("L'application sera réinitialisée lors de son prochain démarrage.", waitForMessage());
        openLogin();
        assertEquals("", params.getAccountId());
        assertEquals(-1, params.getDeviceId());
    }

    @Test
    public void fingerprintOffForgetsTheCodeAndOnOpensItsSetup() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        menu = loginToMainMenu().get();
        ShadowFingerprintManager sensor = Shadow.extract(menu.getFingerprintManager());
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(menu.getKeyguardManager()).setIsKeyguardSecure(true);
        params.setAcceptFingerprint(1);
        params.savePassword(CODE);
        openSettings();
        SwitchCompat touch = view(R.id.touch_switch);
        assertTrue(touch.isShown() && touch.isChecked());

        tap(touch);
        assertEquals(String.format(menu.getString(R.string.settings_fingerprint_dialog_deactivate), LOGIN), waitForMessage());
        tap(shownDialog().findViewById(R.id.btn_cancel));
        assertTrue(touch.isChecked());
        tap(touch);
        tapDialogOk();
        assertFalse(params.acceptFingerprint());
        assertNull(params.getSavedPassword());

        tap(touch);
        assertEquals(String.format(menu.getString(R.string.settings_fingerprint_dialog_activate), LOGIN), waitForMessage());
        tapDialogOk();
        Intent setup = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivateFingerprint.class.getName(), setup.getComponent().getClassName());
        assertTrue(setup.getBooleanExtra("killOnFinish", false));
    }

    @Test
    public void aChosenSoundIsStoredAndPreviewedFromTheRawSoundOfThatName() {
        List<ShadowMediaPlayer> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
        openSettings();
        Spinner partial = screen.findViewById(R.id.spinner_partial_act);
        assertEquals("sound_notif_activation_totale", params.getNotificationSound(NotificationTypeEnum.MES_PARTIELLE));
        assertEquals(0, partial.getSelectedItemPosition());

        partial.setSelection(2, false);
        run(100);
        assertEquals("bip", params.getNotificationSound(NotificationTypeEnum.MES_PARTIELLE));
        assertEquals(1, played.size());
        assertEquals(R.raw.bip, played.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, played.get(0).getState());

        partial.setSelection(3, false);
        run(100);
        assertEquals("vibrate", params.getNotificationSound(NotificationTypeEnum.MES_PARTIELLE));
        assertEquals(1, played.size());
    }
}
