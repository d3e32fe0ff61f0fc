/*
 * Robolectric tests of fingerprint login on a device that @Before gives a fingerprint sensor and a
 * registered login. The first test follows the offer shown on the login screen into
 * ActivateFingerprint and on to the main menu. It then unlocks a later login screen with a failed
 * finger followed by a recognised one. The second test opens ActivateFingerprint with
 * EXTRA_KILL_ON_FINISH and tries a wrong code before the right one. Results are read from the
 * dialogs, from BackendStandIn's calls and last request, and from AccountParameters.
 */
package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static com.taltatix.eclients.testing.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.taltatix.eclients.activities.ActivateFingerprint;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.activities.PasswordActivity;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.testing.AppRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Fingerprint login: the offer on the login screen, its setup (after login or from the settings), the unlock. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    @Rule
    public final AppRule rule = new AppRule();

    @Before
    public void device() {
        fingerprintSensor();
        registeredDevice(LOGIN, DEVICE_ID);
    }

    @Test
    public void theOfferedSetupChecksTheCodeThenTheFingerUnlocksTheLoginScreen() {
        launch(false);
        PasswordActivity login = openLogin().get();
        // Opening the login screen offers fingerprint setup in a dialog; OK opens
        // ActivateFingerprint.
        assertEquals(text(R.string.fingerprint_dialog_available_desc), waitForMessage());
        tapDialogOk();
        ActivateFingerprint setup = waitForStart(ActivateFingerprint.class).get();
        typeDigits(setup, CODE);
        tap(setup.findViewById(R.id.ok_btn));
        waitFor("the ready step", () -> setup.findViewById(R.id.fingerprint_ready_btn) != null);
        // The typed code is checked with exactly one GetDeviceAccount call before the ready step
        // appears.
        assertEquals(1, BackendStandIn.calls("GetDeviceAccount"));
        tap(setup.findViewById(R.id.fingerprint_ready_btn));
        // The ready button leads on to the main menu and finishes the setup screen.
        assertNotNull(waitForStart(MainMenuActivity.class).get());
        assertTrue(setup.isFinishing());

        login = openLogin().get();
        // Once setup is done, no offer dialog appears; the fingerprint layout shows instead.
        assertEquals(null, shownDialog());
        assertTrue(login.findViewById(R.id.fingerprint_layout).isShown());
        fingerprints().authenticationFails();
        // A failed finger only updates the status text and leaves the login screen open.
        assertEquals(text(R.string.fingerprint_not_recognized), ((TextView) login.findViewById(R.id.fingerprint_status)).getText().toString());
        fingerprints().authenticationSucceeds();
        assertNotNull(waitForStart(MainMenuActivity.class).get());
        // The recognised finger logs in with the code typed during setup, sent as passwordAccount
        // in ConnectionAccount.
        assertEquals(CODE, BackendStandIn.lastRequest("ConnectionAccount").optString("passwordAccount"));
    }

    @Test
    public void setupFromTheSettingsChecksTheCodeAndCloses() {
        loginToMainMenu();
        Intent fromSettings = new Intent(RuntimeEnvironment.getApplication(), ActivateFingerprint.class)
                .putExtra(ActivateFingerprint.EXTRA_KILL_ON_FINISH, true);
        ActivateFingerprint setup = Robolectric.buildActivity(ActivateFingerprint.class, fromSettings).setup().get();
        // A wrong code shows the ConnectionAccount error and leaves fingerprint acceptance off;
        // the same screen then takes CODE.
        typeDigits(setup, "111111");
        tap(setup.findViewById(R.id.ok_btn));
        assertEquals(text(R.string.Authentication_ConnectionAccount_1), waitForMessage());
        tapDialogOk();
        assertFalse(AccountParameters.getInstance().acceptFingerprint());
        typeDigits(setup, CODE);
        tap(setup.findViewById(R.id.ok_btn));
        waitFor("the ready step", () -> setup.findViewById(R.id.fingerprint_ready_btn) != null);
        tap(setup.findViewById(R.id.fingerprint_ready_btn));
        // Opened with EXTRA_KILL_ON_FINISH, the screen finishes after the ready step and stores
        // both the acceptance and the code.
        assertTrue(setup.isFinishing());
        assertTrue(AccountParameters.getInstance().acceptFingerprint());
        assertEquals(CODE, AccountParameters.getInstance().getSavedPassword());
    }
}
